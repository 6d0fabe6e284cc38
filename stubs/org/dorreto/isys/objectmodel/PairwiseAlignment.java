// Stand-in for the isys host platform: an object aligned to a position on a linear object.
package org.dorreto.isys.objectmodel;

public interface PairwiseAlignment extends LinearlyLocatedObject {
    public LinearObjectPosition getPositionOnLocatedObject();
    public Object getLocatedObject();
}

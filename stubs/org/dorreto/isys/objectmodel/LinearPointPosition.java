// Stand-in for the isys host platform: a point on a linear object.
package org.dorreto.isys.objectmodel;

public interface LinearPointPosition extends LinearObjectPosition {
    public Number getCoordinate();
}

// Stand-in for the isys host platform: an interval on a linear object.
package org.dorreto.isys.objectmodel;

public interface LinearIntervalPosition extends LinearObjectPosition {
    public Number getStart();
    public Number getEnd();
}

// Stand-in for the isys host platform: a point on a map.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearPointPosition;

public class LinearPointPositionImpl implements LinearPointPosition {
    private final LinearObject map;
    private final Number coordinate;

    public LinearPointPositionImpl(LinearObject map, Number coordinate) {
        this.map = map;
        this.coordinate = coordinate;
    }

    public LinearObject getLinearObject() {
        return map;
    }

    public Number getCoordinate() {
        return coordinate;
    }

    public String toString() {
        return map + ":" + coordinate;
    }
}

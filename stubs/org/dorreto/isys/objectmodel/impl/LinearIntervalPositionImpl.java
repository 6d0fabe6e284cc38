// Stand-in for the isys host platform: an interval on a map; the map may be null.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.LinearIntervalPosition;
import org.dorreto.isys.objectmodel.LinearObject;

public class LinearIntervalPositionImpl implements LinearIntervalPosition {
    private final LinearObject map;
    private final Number start;
    private final Number end;

    public LinearIntervalPositionImpl(LinearObject map, Number start, Number end) {
        this.map = map;
        this.start = start;
        this.end = end;
    }

    public LinearObject getLinearObject() {
        return map;
    }

    public Number getStart() {
        return start;
    }

    public Number getEnd() {
        return end;
    }

    public String toString() {
        return map + ":" + start + "-" + end;
    }
}

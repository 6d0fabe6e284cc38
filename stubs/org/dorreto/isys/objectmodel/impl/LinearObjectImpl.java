// Stand-in for the isys host platform: a named map with a coordinate range; equal by identity.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.LinearObject;

public class LinearObjectImpl implements LinearObject {
    private final String name;
    private final Number start;
    private final Number end;

    public LinearObjectImpl(String name, Number start, Number end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }

    public Number getStart() {
        return start;
    }

    public Number getEnd() {
        return end;
    }

    public String toString() {
        return name;
    }
}

// Stand-in for the isys host platform: a position made of component positions on one map.
package org.dorreto.isys.objectmodel.impl;

import java.util.Arrays;

import org.dorreto.isys.objectmodel.ComplexLinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearObjectPosition;

public class ComplexLinearObjectPositionImpl implements ComplexLinearObjectPosition {
    private final LinearObject map;
    private final LinearObjectPosition[] components;

    public ComplexLinearObjectPositionImpl(LinearObject map, LinearObjectPosition[] components) {
        this.map = map;
        this.components = components;
    }

    public LinearObject getLinearObject() {
        return map;
    }

    public LinearObjectPosition[] getComponentPositions() {
        return components;
    }

    public String toString() {
        return map + ":" + Arrays.asList(components);
    }
}

// Stand-in for the isys host platform: a labelled object placed on a map; equal by identity.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.LinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

public class LinearlyLocatedObjectImpl implements LinearlyLocatedObject {
    private final String label;
    private final LinearObjectPosition position;

    public LinearlyLocatedObjectImpl(String label, LinearObjectPosition position) {
        this.label = label;
        this.position = position;
    }

    public LinearObjectPosition getPositionOnLinearObject() {
        return position;
    }

    public String toString() {
        return label;
    }
}

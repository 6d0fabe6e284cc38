// Stand-in for the isys host platform: a position made of several component positions.
package org.dorreto.isys.objectmodel;

public interface ComplexLinearObjectPosition extends LinearObjectPosition {
    public LinearObjectPosition[] getComponentPositions();
}

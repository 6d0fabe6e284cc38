// Stand-in for the isys host platform: a coordinate whose value is an object, e.g. a map object as data context.
package org.dorreto.isys.objectmodel.impl;

import java.util.Objects;

import org.dorreto.isys.objectmodel.ComplexDimensionCoordinate;

public class ComplexDimensionCoordinateImpl implements ComplexDimensionCoordinate {
    private final Object value;

    public ComplexDimensionCoordinateImpl(Object value) {
        this.value = value;
    }

    public Object getComplexCoordinateValue() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof ComplexDimensionCoordinateImpl && Objects.equals(value, ((ComplexDimensionCoordinateImpl) o).value);
    }

    public int hashCode() {
        return Objects.hashCode(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}

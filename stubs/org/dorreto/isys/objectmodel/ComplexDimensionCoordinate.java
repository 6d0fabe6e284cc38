// Stand-in for the isys host platform: a coordinate in a complex dimension, e.g. a map object as a data context.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface ComplexDimensionCoordinate extends IsysAttribute {
    public Object getComplexCoordinateValue();
}

// Stand-in for the isys host platform: a linear object (a map) with its coordinate range.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface LinearObject extends IsysAttribute {
    public Number getStart();
    public Number getEnd();
}

// Stand-in for the isys host platform: text attribute Name.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface Name extends IsysAttribute {
    public String getName();
}

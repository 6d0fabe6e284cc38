// Stand-in for the isys host platform: text attribute Description.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface Description extends IsysAttribute {
    public String getDescription();
}

// Stand-in for the isys host platform: text attribute Identifier.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface Identifier extends IsysAttribute {
    public String getIdentifier();
}

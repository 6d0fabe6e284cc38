// Stand-in for the isys host platform: text attribute CrossName.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface CrossName extends IsysAttribute {
    public String getCrossName();
}

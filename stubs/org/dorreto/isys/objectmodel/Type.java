// Stand-in for the isys host platform: text attribute Type.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface Type extends IsysAttribute {
    public String getType();
}

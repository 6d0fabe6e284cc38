// Stand-in for the isys host platform: text attribute PhenotypicTraitName.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface PhenotypicTraitName extends IsysAttribute {
    public String getPhenotypicTraitName();
}

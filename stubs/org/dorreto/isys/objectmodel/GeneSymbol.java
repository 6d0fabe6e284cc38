// Stand-in for the isys host platform: text attribute GeneSymbol.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface GeneSymbol extends IsysAttribute {
    public String getGeneSymbol();
}

// Stand-in for the isys host platform: value implementation of GeneSymbol.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.GeneSymbol;

public class GeneSymbolImpl extends TextAttribute implements GeneSymbol {
    public GeneSymbolImpl(String value) {
        super(value);
    }

    public String getGeneSymbol() {
        return value;
    }
}

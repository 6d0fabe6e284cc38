// Stand-in for the isys host platform: value implementation of PhenotypicTraitName.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.PhenotypicTraitName;

public class PhenotypicTraitNameImpl extends TextAttribute implements PhenotypicTraitName {
    public PhenotypicTraitNameImpl(String value) {
        super(value);
    }

    public String getPhenotypicTraitName() {
        return value;
    }
}

// Stand-in for the isys host platform: value implementation of Identifier.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.Identifier;

public class IdentifierImpl extends TextAttribute implements Identifier {
    public IdentifierImpl(String value) {
        super(value);
    }

    public String getIdentifier() {
        return value;
    }
}

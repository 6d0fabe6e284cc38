// Stand-in for the isys host platform: value implementation of Name.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.Name;

public class NameImpl extends TextAttribute implements Name {
    public NameImpl(String value) {
        super(value);
    }

    public String getName() {
        return value;
    }
}

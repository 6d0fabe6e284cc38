// Stand-in for the isys host platform: value implementation of Type.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.Type;

public class TypeImpl extends TextAttribute implements Type {
    public TypeImpl(String value) {
        super(value);
    }

    public String getType() {
        return value;
    }
}

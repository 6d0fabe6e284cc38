// Stand-in for the isys host platform: value implementation of CrossName.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.CrossName;

public class CrossNameImpl extends TextAttribute implements CrossName {
    public CrossNameImpl(String value) {
        super(value);
    }

    public String getCrossName() {
        return value;
    }
}

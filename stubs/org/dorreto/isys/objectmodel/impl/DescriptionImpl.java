// Stand-in for the isys host platform: value implementation of Description.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.Description;

public class DescriptionImpl extends TextAttribute implements Description {
    public DescriptionImpl(String value) {
        super(value);
    }

    public String getDescription() {
        return value;
    }
}

// Stand-in for the isys host platform: value implementation of MarkerName.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.MarkerName;

public class MarkerNameImpl extends TextAttribute implements MarkerName {
    public MarkerNameImpl(String value) {
        super(value);
    }

    public String getMarkerName() {
        return value;
    }
}

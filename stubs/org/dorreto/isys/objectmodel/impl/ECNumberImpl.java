// Stand-in for the isys host platform: value implementation of ECNumber.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.ECNumber;

public class ECNumberImpl extends TextAttribute implements ECNumber {
    public ECNumberImpl(String value) {
        super(value);
    }

    public String getECNumber() {
        return value;
    }
}

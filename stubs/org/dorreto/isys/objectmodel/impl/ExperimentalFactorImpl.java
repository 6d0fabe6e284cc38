// Stand-in for the isys host platform: value implementation of ExperimentalFactor.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.ExperimentalFactor;

public class ExperimentalFactorImpl extends TextAttribute implements ExperimentalFactor {
    public ExperimentalFactorImpl(String value) {
        super(value);
    }

    public String getExperimentalFactor() {
        return value;
    }
}

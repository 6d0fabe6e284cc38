// Stand-in for the isys host platform: text attribute ExperimentalFactor.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface ExperimentalFactor extends IsysAttribute {
    public String getExperimentalFactor();
}

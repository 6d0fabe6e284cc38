// Stand-in for the isys host platform: text attribute MarkerName.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface MarkerName extends IsysAttribute {
    public String getMarkerName();
}

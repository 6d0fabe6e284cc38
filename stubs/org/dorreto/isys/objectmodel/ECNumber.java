// Stand-in for the isys host platform: text attribute ECNumber.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface ECNumber extends IsysAttribute {
    public String getECNumber();
}

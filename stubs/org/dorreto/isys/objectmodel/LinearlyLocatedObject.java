// Stand-in for the isys host platform: an object placed on a linear object.
package org.dorreto.isys.objectmodel;

import org.dorreto.isys.system.IsysAttribute;

public interface LinearlyLocatedObject extends IsysAttribute {
    public LinearObjectPosition getPositionOnLinearObject();
}

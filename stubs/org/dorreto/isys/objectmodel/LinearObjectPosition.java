// Stand-in for the isys host platform: a position on a linear object.
package org.dorreto.isys.objectmodel;

import java.io.Serializable;

public interface LinearObjectPosition extends Serializable {
    public LinearObject getLinearObject();
}

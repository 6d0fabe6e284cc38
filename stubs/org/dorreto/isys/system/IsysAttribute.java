// Stand-in for the isys host platform: a piece of data attached to an IsysObject; marker type.
package org.dorreto.isys.system;

import java.io.Serializable;

public interface IsysAttribute extends Serializable {
}

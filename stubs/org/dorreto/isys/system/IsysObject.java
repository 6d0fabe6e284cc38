// Stand-in for the isys host platform: a data object made of attributes.
package org.dorreto.isys.system;

import java.io.Serializable;
import java.util.Collection;

/**
 * A data object described by its attributes.
 */
public interface IsysObject extends Serializable {

    /**
     * Returns this object's attributes that are instances of attrClass; never null.
     */
    Collection getAttribute(Class attrClass);

    /**
     * Returns the attribute classes whose values identify this object.
     */
    Class[] getEquivalenceAttributes();

    /**
     * True when this object and other share a value of one of the equivalence attributes.
     */
    boolean isEquivalent(IsysObject other);
}

// Stand-in for the isys host platform: a collection of IsysObjects.
package org.dorreto.isys.system;

import java.util.Collection;
import java.util.Iterator;

/**
 * An ordered collection of IsysObjects.
 */
public interface IsysObjectCollection {

    Iterator iterator();

    int size();

    /**
     * Returns the members as a new modifiable Collection.
     */
    Collection asCollection();

    /**
     * Returns the members that carry at least one attribute of one of the given classes.
     */
    Collection getObjectsWithAttributes(Class[] classes);

    /**
     * Returns every attribute instance of attrClass carried by the members.
     */
    Collection getAttributeInstances(Class attrClass);
}

// Stand-in for the isys host platform: a map (LinearObject attribute) with its annotations.
package org.dorreto.isys.service;

import org.dorreto.isys.system.IsysObject;
import org.dorreto.isys.system.IsysObjectCollection;

/**
 * An IsysObject whose LinearObject attribute is a map, with the objects located on it.
 */
public interface AnnotatedLinearObject extends IsysObject {

    /**
     * The IsysObjects that carry the LinearlyLocatedObjects placed on this map.
     */
    IsysObjectCollection getAnnotations();
}

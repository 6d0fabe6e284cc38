// Stand-in for the isys host platform: decides which maps can be grouped (combined).
package org.dorreto.isys.service;

import org.dorreto.isys.system.Service;

/**
 * Says which keys make maps groupable.
 */
public interface MapGroupingService extends Service {

    /**
     * The classes of the keys compared (attribute classes or plain classes).
     */
    Class[] getComparisonClasses();

    /**
     * True when the two keys denote the same entity.
     */
    boolean isGroupable(Object a, Object b);
}

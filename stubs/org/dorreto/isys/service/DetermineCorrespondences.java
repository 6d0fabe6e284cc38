// Stand-in for the isys host platform: an algorithm that finds corresponding objects.
package org.dorreto.isys.service;

import org.dorreto.isys.system.Service;

/**
 * Finds correspondences between sets of objects.
 */
public interface DetermineCorrespondences extends Service {

    /**
     * The classes of objects this algorithm compares.
     */
    Class[] getValidInputTypes();

    /**
     * Each input row is one set; each result row is a group of corresponding objects.
     */
    Object[][] determineCorrespondences(Object[][] sets);
}

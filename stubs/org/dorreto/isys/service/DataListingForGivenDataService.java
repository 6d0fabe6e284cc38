// Stand-in for the isys host platform: listing of the data related to given data.
package org.dorreto.isys.service;

import org.dorreto.isys.system.AsynchronousCallback;
import org.dorreto.isys.system.AsynchronousService;
import org.dorreto.isys.system.IsysObjectCollection;

/**
 * Lists the data related to some given data.
 */
public interface DataListingForGivenDataService extends AsynchronousService {

    /**
     * Calls cb back exactly once with an IsysObjectCollection of stubs (Name, Identifier) and
     * this service, or with null when cancelled.
     * @param query unused by the stand-in (may be null)
     */
    void getListOfAvailableDataForGivenData(IsysObjectCollection given, Object query, AsynchronousCallback cb);
}

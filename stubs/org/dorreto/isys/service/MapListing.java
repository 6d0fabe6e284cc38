// Stand-in for the isys host platform: listing of the maps a service can retrieve.
package org.dorreto.isys.service;

import org.dorreto.isys.system.AsynchronousCallback;
import org.dorreto.isys.system.AsynchronousService;

/**
 * Lists available maps.
 */
public interface MapListing extends AsynchronousService {

    /**
     * Calls cb back exactly once with an IsysObjectCollection of map stubs (Name, Identifier)
     * and this service, or with null when cancelled.
     * @param query unused by the stand-in (may be null)
     */
    void getListOfAvailableData(Object query, AsynchronousCallback cb);
}

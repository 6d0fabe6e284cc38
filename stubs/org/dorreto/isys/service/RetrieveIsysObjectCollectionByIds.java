// Stand-in for the isys host platform: retrieval of several listed objects at once.
package org.dorreto.isys.service;

import java.util.Collection;

import org.dorreto.isys.system.AsynchronousCallback;
import org.dorreto.isys.system.AsynchronousService;

/**
 * Fully retrieves listed objects (stubs carrying Identifiers).
 */
public interface RetrieveIsysObjectCollectionByIds extends AsynchronousService {

    /**
     * Calls cb back once with an IsysObjectCollection of the retrieved objects and this service.
     * @param query unused by the stand-in (may be null)
     */
    void getIsysObjectCollection(Collection ios, Object query, AsynchronousCallback cb) throws Exception;
}

// Stand-in for the isys host platform: retrieval of one object by identifier.
package org.dorreto.isys.service;

import org.dorreto.isys.objectmodel.Identifier;
import org.dorreto.isys.system.AsynchronousCallback;
import org.dorreto.isys.system.AsynchronousService;

/**
 * Retrieves an object by identifier.
 */
public interface RetrieveIsysObjectById extends AsynchronousService {

    /**
     * Calls cb back once with an IsysObjectCollection of what was found (maybe empty) and this
     * service.
     * @param query unused by the stand-in (may be null)
     */
    void getIsysObject(Identifier id, Object query, AsynchronousCallback cb) throws Exception;
}

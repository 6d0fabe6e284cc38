// Stand-in for the isys host platform: retrieval of maps by identifier.
package org.dorreto.isys.service;

import org.dorreto.isys.objectmodel.Identifier;
import org.dorreto.isys.system.AsynchronousCallback;
import org.dorreto.isys.system.AsynchronousService;

/**
 * Retrieves annotated maps by identifier.
 */
public interface RetrieveAnnotatedLinearObjectService extends AsynchronousService {

    /**
     * Returns the map with this identifier, or null when there is none.
     */
    AnnotatedLinearObject getAnnotatedLinearObject(Identifier id) throws Exception;

    /**
     * Calls cb back once with a Collection of the AnnotatedLinearObjects found (maybe empty) and
     * this service.
     */
    void getAnnotatedLinearObject(Identifier id, AsynchronousCallback cb) throws Exception;
}

// Stand-in for the isys host platform: a modal table for picking objects.
package org.dorreto.isys.service;

import org.dorreto.isys.system.AsynchronousCallback;
import org.dorreto.isys.system.AsynchronousService;
import org.dorreto.isys.system.IsysObjectCollection;

/**
 * Shows objects in a table and lets the user pick some.
 */
public interface TableViewerService extends AsynchronousService {

    /**
     * Shows a modal table of data (one column per attribute class; Name, Identifier and
     * Description when columns is null), then calls cb back with an IsysObjectCollection of
     * the very instances picked (OK) or null (Cancel), and this service.
     */
    void executeModal(String title, String instructions, IsysObjectCollection data, Class[] columns,
                      AsynchronousCallback cb);
}

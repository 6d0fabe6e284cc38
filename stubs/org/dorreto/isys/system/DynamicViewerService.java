// Stand-in for the isys host platform: a viewer service the host can run on given data.
package org.dorreto.isys.system;

/**
 * A viewer the host runs on data chosen by a client. The host hands it the data and the
 * invoking client (see AbstractDynamicViewerService) and then calls execute().
 */
public interface DynamicViewerService extends Service {

    /**
     * Shows the data; returns the client that shows it.
     */
    Client execute();
}

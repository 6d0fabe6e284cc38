// Stand-in for the isys host platform: a client (a viewer or a view) known to the host.
package org.dorreto.isys.system;

/**
 * Marker for the host's clients: owners of event listeners, sources of events, and partners
 * in synchronizeClients.
 */
public interface Client {
}

// Stand-in for the isys host platform: a service offered through the host.
package org.dorreto.isys.system;

/**
 * A service a ServiceProvider offers through Isys.
 */
public interface Service {

    /**
     * The label the host and its clients show for this service.
     */
    String getDisplayName();
}

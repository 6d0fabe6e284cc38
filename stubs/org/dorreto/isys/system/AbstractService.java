// Stand-in for the isys host platform: base class of services.
package org.dorreto.isys.system;

import java.io.Serializable;

/**
 * A service with a display name, offered by a ServiceProvider (the description is not kept).
 */
public abstract class AbstractService implements Service, Serializable {

    private static final long serialVersionUID = 1L;

    private transient ServiceProvider serviceProvider;
    private String displayName;

    protected AbstractService(ServiceProvider sp, String displayName, String description) {
        this.serviceProvider = sp;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public String toString() {
        return displayName;
    }
}

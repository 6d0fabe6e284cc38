// Stand-in for the isys host platform: base class of services.
package org.dorreto.isys.system;

import java.io.Serializable;

/**
 * A service with a display name and a description, offered by a ServiceProvider.
 */
public abstract class AbstractService implements Service, Serializable {

    private static final long serialVersionUID = 1L;

    private transient ServiceProvider serviceProvider;
    private String displayName;
    private String description;

    protected AbstractService(ServiceProvider sp, String displayName, String description) {
        this.serviceProvider = sp;
        this.displayName = displayName;
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public String toString() {
        return displayName;
    }
}

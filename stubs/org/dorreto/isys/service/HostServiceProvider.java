// Stand-in for the isys host platform: the host's own built-in services.
package org.dorreto.isys.service;

import org.dorreto.isys.system.Service;
import org.dorreto.isys.system.ServiceProvider;
import org.dorreto.isys.util.CaseAndBlankFoldingMunger;

/**
 * Offers the table picker and map grouping services, and the text map parser and the case
 * and blank folding string munger as interface implementations.
 */
public class HostServiceProvider implements ServiceProvider {

    private final Service[] services;
    private final Object[] implementations;

    public HostServiceProvider() {
        services = new Service[] { new SwingTableViewerService(this), new AttributeMapGroupingService(this) };
        implementations = new Object[] { new TextMapParser(this), new CaseAndBlankFoldingMunger() };
    }

    public Service[] getServices() {
        return services.clone();
    }

    public Object[] getInterfaceImplementations() {
        return implementations.clone();
    }
}

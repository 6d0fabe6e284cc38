// Stand-in for the isys host platform: a component that hands the host its services.
package org.dorreto.isys.system;

/*
 * Contract between the host (Isys) and a component provider:
 * - Providers are found with java.util.ServiceLoader.load(ServiceProvider.class) (files
 *   META-INF/services/org.dorreto.isys.system.ServiceProvider), lazily, on the first use of
 *   the host's service registry (never in Isys.getInstance()).
 * - ServiceLoader needs a public no-arg constructor. If the class also has a public static
 *   no-arg getInstance() returning a ServiceProvider, the host calls that instead of the
 *   constructor, so the provider stays a singleton.
 * - The host calls getServices() and getInterfaceImplementations() on every look-up (it keeps
 *   no copy), so a provider may offer more later. Both must return the same instances each
 *   time, never null, and must not build viewers or windows (they may run while the viewer is
 *   being built).
 * - getService(iface, sibling) answers with the provider's own object that implements iface.
 */
public interface ServiceProvider {

    /**
     * The services this provider offers (found by Isys.getService / getAllServices).
     */
    Service[] getServices();

    /**
     * Plain implementations of interfaces (e.g. parsers, string mungers) that are not services
     * (found by Isys.getInterfaceImplementations, which also searches the services).
     */
    Object[] getInterfaceImplementations();
}

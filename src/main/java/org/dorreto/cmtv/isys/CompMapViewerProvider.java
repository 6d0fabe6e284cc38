package org.dorreto.cmtv.isys;

import org.dorreto.isys.system.Service;
import org.dorreto.isys.system.ServiceProvider;

/**
 * The component's entry point for the host: the host creates it (ServiceLoader, public no-arg
 * constructor) and obtains its services, the correspondence service and, once the viewer
 * exists, the wrapper's "View data in context of map location" viewer service. There is one
 * provider state and one viewer wrapper, whichever start is used.
 */
public class CompMapViewerProvider implements ServiceProvider, IsysConstants {

    private static volatile CompMapViewerProvider instance;

    private static volatile CompMapViewerWrapper wrapper;

    private static IsysObjectCorrespondenceService correspondenceService;

    // getServices may run on another thread while getWrapper builds the wrapper
    private static final Object SERVICES_LOCK = new Object();

    public CompMapViewerProvider() {
	synchronized (CompMapViewerProvider.class) {
	    if (instance == null) { instance = this; }
	}
    }

    /**
     * The provider the host created, or a new one when the host has created none yet. Does not
     * build the viewer.
     */
    public static CompMapViewerProvider getInstance() {
	if (instance == null) { new CompMapViewerProvider(); }
	return instance;
    }

    /**
     * The single viewer wrapper, created on first use.
     */
    public CompMapViewerWrapper getWrapper() {
	if (wrapper != null) { return wrapper; }
	synchronized (CompMapViewerProvider.class) {
	    if (wrapper == null) { wrapper = new CompMapViewerWrapper(); }
	    return wrapper;
	}
    }

    public String getName() {
	return COMPONENT_NAME;
    }

    public String getDescription() {
	return COMPONENT_DESCRIPTION;
    }

    /**
     * The services offered to the host. The viewer service belongs to the wrapper and is offered
     * only once the wrapper exists (building it here would recurse).
     */
    public Service[] getServices() {
	synchronized (SERVICES_LOCK) {
	    if (correspondenceService == null) { correspondenceService = new IsysObjectCorrespondenceService(getInstance()); }
	    if (wrapper == null) { return new Service[] { correspondenceService }; }
	    return new Service[] { correspondenceService, wrapper.getDynamicViewerServiceForCDC() };
	}
    }

    /**
     * The component offers no plain interface implementations.
     */
    public Object[] getInterfaceImplementations() {
	return new Object[0];
    }
}

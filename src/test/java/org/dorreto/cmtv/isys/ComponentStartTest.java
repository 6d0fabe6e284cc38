/*
 * Looks up services by interface in the Isys host and filters them by implementation class. The
 * correspondence service exists before the viewer starts, and the context viewer service appears
 * once it runs. Every lookup points back to one shared provider and wrapper.
 */
package org.dorreto.cmtv.isys;

import static org.junit.Assert.*;

import java.util.*;

import org.dorreto.cmtv.ViewerFixture;
import org.dorreto.isys.service.DetermineCorrespondences;
import org.dorreto.isys.system.*;
import org.junit.Test;

/** The host loads CompMapViewerProvider and offers its two services. */
public class ComponentStartTest {

    /** The host offers the correspondence service and, once the viewer runs, the context viewer service; one provider, wrapper, viewer. */
    @Test
    public void hostOffersTheComponentsServicesFromOneProvider() throws Exception {
        List corr = of(DetermineCorrespondences.class, IsysObjectCorrespondenceService.class);
        assertEquals(1, corr.size());
        // The service's provider must be the provider singleton.
        assertSame(CompMapViewerProvider.getInstance(), ((AbstractService) corr.get(0)).getServiceProvider());
        CompMapViewerWrapper w = ViewerFixture.start();
        List views = of(DynamicViewerService.class, GetDataForDataCallback.class);
        assertEquals(Arrays.asList(w.getDynamicViewerServiceForCDC()), views);
        assertEquals("View data in context of map location", ((Service) views.get(0)).getDisplayName());
        // Starting the viewer must not add or replace correspondence services.
        assertEquals(corr, of(DetermineCorrespondences.class, IsysObjectCorrespondenceService.class));
        // A newly constructed provider still returns the running wrapper, so the wrapper is
        // shared.
        assertSame(w, new CompMapViewerProvider().getWrapper());
    }

    /**
     * Keeps, in host order, the services registered under iface that are instances of type.
     */
    static List of(Class iface, Class type) {
        List retval = new ArrayList();
        for (Object o : Isys.getInstance().getAllServices(iface))
            if (type.isInstance(o)) retval.add(o);
        return retval;
    }
}

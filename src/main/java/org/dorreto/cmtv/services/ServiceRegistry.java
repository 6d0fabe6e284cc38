package org.dorreto.cmtv.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  The one registry of the viewer's services (inclusion rules, widget factories, comparators,
 *  transformations, ...), each registered under a type and an id unique within that type.
 */
public class ServiceRegistry {

    private static ServiceRegistry instance;

    // type -> (id -> service), in order of registration
    private Map services = new HashMap();

    /**
     *  Registers the built-in consensus map positioners.
     */
    private ServiceRegistry() {
        ConsensusMapAnchorPositioner ap = new ProportionalAnchorPositioner();
        registerService(ap.getDescription(), ConsensusMapAnchorPositioner.class, ap);
        ConsensusMapMarkerPositioner mp = new InterAnchorMarkerPositioner();
        registerService(mp.getDescription(), ConsensusMapMarkerPositioner.class, mp);
    }

    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    /**
     *  @throws IllegalArgumentException when a service of that type is already registered under id
     */
    public synchronized void registerService(String id, Class type, Object service) throws IllegalArgumentException {
        Map byId = (Map) services.get(type);
        if (byId == null) {
            byId = new LinkedHashMap();
            services.put(type, byId);
        }
        if (byId.containsKey(id)) {
            throw new IllegalArgumentException("A service of type " + type.getName() + " is already registered as " + id);
        }
        byId.put(id, service);
    }

    /**
     *  The services of the type, in order of registration (a serializable copy).
     */
    public synchronized Collection getServicesByType(Class type) {
        Map byId = (Map) services.get(type);
        return byId == null ? new ArrayList() : new ArrayList(byId.values());
    }

    /**
     *  The service of the type registered under id, or null.
     */
    public synchronized Object getService(String id, Class type) {
        Map byId = (Map) services.get(type);
        return byId == null ? null : byId.get(id);
    }

}

// Stand-in for the isys host platform: the host itself (service registry, events, clients).
package org.dorreto.isys.system;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dorreto.isys.service.HostServiceProvider;
import org.dorreto.isys.service.MapFolderServiceProvider;
import org.dorreto.isys.system.event.DeselectAllEvent;
import org.dorreto.isys.system.event.IsysEvent;
import org.dorreto.isys.system.event.IsysEventListener;
import org.dorreto.isys.system.event.ItemDeselectedEvent;
import org.dorreto.isys.system.event.ItemHiddenEvent;
import org.dorreto.isys.system.event.ItemSelectedEvent;
import org.dorreto.isys.system.event.ItemShownEvent;

/**
 * The host (one instance). It offers the services of its ServiceProviders (its built-in ones
 * and those found with ServiceLoader on first use of the registry, see ServiceProvider),
 * delivers events to listeners by event class, and keeps each client's selected and hidden
 * objects so that synchronizeClients can pass one client's state to the other.
 */
public class Isys {

    private static final Logger LOGGER = Logger.getLogger("org.dorreto.isys.system.Isys");

    private static final Isys INSTANCE = new Isys();

    public static Isys getInstance() {
        return INSTANCE;
    }

    private final List providers = new CopyOnWriteArrayList();
    private volatile boolean loaded = false;

    private final List listeners = new CopyOnWriteArrayList();
    private final Set clients = Collections.newSetFromMap(new IdentityHashMap());
    private final Map selected = new IdentityHashMap();
    private final Map hidden = new IdentityHashMap();

    private Isys() {
    }

    // ---------------------------------------------------------------- providers and services

    /**
     * Adds a provider whose services and implementations the host then offers.
     */
    public void registerServiceProvider(ServiceProvider sp) {
        for (Iterator itr = providers.iterator(); itr.hasNext(); ) {
            if (itr.next() == sp) {
                return;
            }
        }
        providers.add(sp);
    }

    private List getProviders() {
        if (!loaded) {
            loadProviders();
        }
        return providers;
    }

    private synchronized void loadProviders() {
        if (loaded) {
            return;
        }
        // set first: a provider created below may use the registry again
        loaded = true;
        registerServiceProvider(new HostServiceProvider());
        registerServiceProvider(new MapFolderServiceProvider());
        Iterator<ServiceLoader.Provider<ServiceProvider>> itr = ServiceLoader.load(ServiceProvider.class).stream().iterator();
        while (true) {
            try {
                if (!itr.hasNext()) {
                    break;
                }
                registerServiceProvider(createProvider(itr.next()));
            } catch (ServiceConfigurationError e) {
                LOGGER.log(Level.WARNING, "Cannot load service provider: " + e.getMessage(), e);
            } catch (RuntimeException e) {
                LOGGER.log(Level.WARNING, "Cannot create service provider: " + e, e);
            }
        }
    }

    private static ServiceProvider createProvider(ServiceLoader.Provider<ServiceProvider> p) {
        Class type = p.type();
        try {
            Method m = type.getMethod("getInstance");
            if (Modifier.isStatic(m.getModifiers()) && ServiceProvider.class.isAssignableFrom(m.getReturnType())) {
                return (ServiceProvider) m.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            // no singleton accessor: use the constructor
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("getInstance() of " + type.getName() + " failed: " + e.getCause(), e);
        }
        return p.get();
    }

    private static Object[] members(ServiceProvider sp, boolean servicesOnly) {
        Object[] svcs = sp.getServices();
        if (servicesOnly) {
            return svcs;
        }
        Object[] impls = sp.getInterfaceImplementations();
        Object[] retval = new Object[svcs.length + impls.length];
        System.arraycopy(impls, 0, retval, 0, impls.length);
        System.arraycopy(svcs, 0, retval, impls.length, svcs.length);
        return retval;
    }

    /**
     * Returns the first registered service implementing iface, or null when there is none.
     */
    public Object getService(Class iface) {
        Collection all = getAllServices(iface);
        return all.isEmpty() ? null : all.iterator().next();
    }

    /**
     * Returns the implementation of iface offered by the provider that offers sibling, or null.
     */
    public Object getService(Class iface, Service sibling) {
        for (Iterator itr = getProviders().iterator(); itr.hasNext(); ) {
            ServiceProvider sp = (ServiceProvider) itr.next();
            Object[] mine = members(sp, false);
            boolean offersSibling = false;
            for (int i = 0; i < mine.length; i++) {
                if (mine[i] == sibling) {
                    offersSibling = true;
                }
            }
            if (!offersSibling) {
                continue;
            }
            for (int i = 0; i < mine.length; i++) {
                if (iface.isInstance(mine[i])) {
                    return mine[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns every registered service implementing iface; never null.
     */
    public Collection getAllServices(Class iface) {
        ArrayList retval = new ArrayList();
        for (Iterator itr = getProviders().iterator(); itr.hasNext(); ) {
            Object[] svcs = members((ServiceProvider) itr.next(), true);
            for (int i = 0; i < svcs.length; i++) {
                if (iface.isInstance(svcs[i]) && !retval.contains(svcs[i])) {
                    retval.add(svcs[i]);
                }
            }
        }
        return retval;
    }

    /**
     * Returns every registered object (implementation or service) implementing iface; never null.
     */
    public Object[] getInterfaceImplementations(Class iface) {
        ArrayList retval = new ArrayList();
        for (Iterator itr = getProviders().iterator(); itr.hasNext(); ) {
            Object[] objs = members((ServiceProvider) itr.next(), false);
            for (int i = 0; i < objs.length; i++) {
                if (iface.isInstance(objs[i]) && !retval.contains(objs[i])) {
                    retval.add(objs[i]);
                }
            }
        }
        return retval.toArray();
    }

    // ---------------------------------------------------------------- clients and events

    private static class ListenerEntry {
        final Class eventClass;
        final IsysEventListener listener;
        final Client owner;

        ListenerEntry(Class eventClass, IsysEventListener listener, Client owner) {
            this.eventClass = eventClass;
            this.listener = listener;
            this.owner = owner;
        }
    }

    public void registerClient(Client c) {
        if (c == null) {
            return;
        }
        synchronized (clients) {
            clients.add(c);
        }
    }

    /**
     * Forgets the client, its listeners and its state.
     */
    public void unregisterClient(Client c) {
        synchronized (clients) {
            clients.remove(c);
            selected.remove(c);
            hidden.remove(c);
        }
        for (Iterator itr = listeners.iterator(); itr.hasNext(); ) {
            ListenerEntry le = (ListenerEntry) itr.next();
            if (le.owner == c) {
                listeners.remove(le);
            }
        }
    }

    /**
     * Registers l for events of eventClass (and its subclasses) on behalf of owner.
     */
    public void addEventListener(Class eventClass, IsysEventListener l, Client owner) {
        registerClient(owner);
        listeners.add(new ListenerEntry(eventClass, l, owner));
    }

    /**
     * Delivers the event to every listener registered for its class or a superclass, except the
     * listeners owned by the event's source. Selection and visibility events from a Client
     * update that client's state kept for synchronizeClients.
     */
    public void fireEvent(IsysEvent e) {
        Object src = e.getSource();
        if (src instanceof Client) {
            registerClient((Client) src);
            recordState((Client) src, e);
        }
        for (Iterator itr = listeners.iterator(); itr.hasNext(); ) {
            ListenerEntry le = (ListenerEntry) itr.next();
            if (le.eventClass.isInstance(e) && le.owner != src) {
                le.listener.handleEvent(e);
            }
        }
    }

    private void recordState(Client src, IsysEvent e) {
        synchronized (clients) {
            Collection items = (e.getData() == null) ? Collections.EMPTY_LIST : e.getData().asCollection();
            if (e instanceof ItemSelectedEvent) {
                state(selected, src).addAll(items);
            } else if (e instanceof ItemDeselectedEvent) {
                state(selected, src).removeAll(items);
            } else if (e instanceof DeselectAllEvent) {
                state(selected, src).clear();
            } else if (e instanceof ItemHiddenEvent) {
                state(hidden, src).addAll(items);
            } else if (e instanceof ItemShownEvent) {
                state(hidden, src).removeAll(items);
            }
        }
    }

    private static Set state(Map m, Client c) {
        Set s = (Set) m.get(c);
        if (s == null) {
            s = new LinkedHashSet();
            m.put(c, s);
        }
        return s;
    }

    /**
     * Links two clients: each one's listeners receive the other's current selection and hidden
     * objects (as ItemSelectedEvent / ItemHiddenEvent from the other).
     */
    public void synchronizeClients(Client a, Client b) {
        if (a == null || b == null || a == b) {
            return;
        }
        registerClient(a);
        registerClient(b);
        replay(b, a);
        replay(a, b);
    }

    private void replay(Client from, Client to) {
        ArrayList sel;
        ArrayList hid;
        synchronized (clients) {
            sel = new ArrayList(state(selected, from));
            hid = new ArrayList(state(hidden, from));
        }
        if (sel.size() > 0) {
            deliverTo(new ItemSelectedEvent(from, new DefaultIsysObjectCollection(sel)), to);
        }
        if (hid.size() > 0) {
            deliverTo(new ItemHiddenEvent(from, new DefaultIsysObjectCollection(hid)), to);
        }
    }

    private void deliverTo(IsysEvent e, Client owner) {
        for (Iterator itr = listeners.iterator(); itr.hasNext(); ) {
            ListenerEntry le = (ListenerEntry) itr.next();
            if (le.owner == owner && le.eventClass.isInstance(e)) {
                le.listener.handleEvent(e);
            }
        }
    }
}

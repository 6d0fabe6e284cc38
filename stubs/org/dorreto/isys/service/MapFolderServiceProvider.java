// Stand-in for the isys host platform: provider of the services serving the map folder.
package org.dorreto.isys.service;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dorreto.isys.objectmodel.Identifier;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.objectmodel.MarkerName;
import org.dorreto.isys.objectmodel.Name;
import org.dorreto.isys.objectmodel.impl.ComplexDimensionCoordinateImpl;
import org.dorreto.isys.objectmodel.impl.DescriptionImpl;
import org.dorreto.isys.objectmodel.impl.IdentifierImpl;
import org.dorreto.isys.objectmodel.impl.NameImpl;
import org.dorreto.isys.system.AbstractService;
import org.dorreto.isys.system.AsynchronousCallback;
import org.dorreto.isys.system.DefaultIsysObject;
import org.dorreto.isys.system.DefaultIsysObjectCollection;
import org.dorreto.isys.system.DynamicDataService;
import org.dorreto.isys.system.IsysAttribute;
import org.dorreto.isys.system.IsysObject;
import org.dorreto.isys.system.IsysObjectCollection;
import org.dorreto.isys.system.Service;
import org.dorreto.isys.system.ServiceProvider;
import org.dorreto.isys.util.IsysAttributeText;

/**
 * Offers retrieval by identifier, listing, retrieval of listed maps and a given-data listing,
 * all over the maps of MapFolder (identifiers are the maps' identifiers in the files). The
 * services call back at once, on the caller's thread.
 */
public class MapFolderServiceProvider implements ServiceProvider {

    private static final Logger LOGGER = Logger.getLogger("org.dorreto.isys.service.MapFolderServiceProvider");

    /** The attribute classes whose values relate given data to the folder's objects. */
    static final Class[] SHARED_VALUE_CLASSES = { Name.class, MarkerName.class, Identifier.class };

    private final Service[] services;

    public MapFolderServiceProvider() {
        services = new Service[] { new Retrieval(this), new Listing(this), new ListedRetrieval(this),
                                   new GivenDataListing(this) };
    }

    public Service[] getServices() {
        return services.clone();
    }

    public Object[] getInterfaceImplementations() {
        return new Object[0];
    }

    private static String folderLabel() {
        return MapFolder.getFolder().getPath();
    }

    /** Retrieval of a folder map by identifier. */
    public static class Retrieval extends AbstractService implements RetrieveAnnotatedLinearObjectService {
        private static final long serialVersionUID = 1L;

        Retrieval(ServiceProvider sp) {
            super(sp, "Map folder " + folderLabel() + ": retrieve map by identifier",
                  "Retrieves a map of the map folder by its identifier");
        }

        public AnnotatedLinearObject getAnnotatedLinearObject(Identifier id) throws Exception {
            AnnotatedLinearObject alo = MapFolder.retrieve(id.getIdentifier());
            if (alo == null) {
                throw new Exception("No map with identifier " + id.getIdentifier() + " in map folder " + folderLabel());
            }
            return alo;
        }

        public void getAnnotatedLinearObject(Identifier id, AsynchronousCallback cb) throws Exception {
            ArrayList retval = new ArrayList();
            AnnotatedLinearObject alo = MapFolder.retrieve(id.getIdentifier());
            if (alo != null) {
                retval.add(alo);
            }
            cb.returnAsynchronousResult(retval, this);
        }
    }

    /** Listing of the folder's maps as stubs. */
    public static class Listing extends AbstractService implements MapListing {
        private static final long serialVersionUID = 1L;

        Listing(ServiceProvider sp) {
            super(sp, "Map folder " + folderLabel() + ": list maps", "Lists the maps of the map folder");
        }

        public void getListOfAvailableData(Object query, AsynchronousCallback cb) {
            List stubs = new ArrayList();
            File[] files = MapFolder.getMapFiles();
            for (int i = 0; i < files.length; i++) {
                try {
                    for (Iterator itr = MapFolder.getMaps(files[i]).iterator(); itr.hasNext(); ) {
                        stubs.add(stub((IsysObject) itr.next(), null));
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Skipping unreadable map file: " + e.getMessage());
                }
            }
            cb.returnAsynchronousResult(new DefaultIsysObjectCollection(stubs), this);
        }
    }

    /**
     * Retrieval of listed maps. Given data set with setData (used by the next call only) turns
     * the answer into "data for data": for each object of a retrieved map that shares a value
     * with a given object, an IsysObject with two ComplexDimensionCoordinates (the given object
     * and a context object naming the map), plus the shared object's Name/MarkerName/Identifier.
     */
    public static class ListedRetrieval extends AbstractService
        implements RetrieveIsysObjectCollectionByIds, RetrieveIsysObjectById, DynamicDataService {
        private static final long serialVersionUID = 1L;

        private transient IsysObjectCollection givenData;

        ListedRetrieval(ServiceProvider sp) {
            super(sp, "Map folder " + folderLabel() + ": retrieve listed maps",
                  "Retrieves listed maps of the map folder by their identifiers");
        }

        public synchronized void setData(IsysObjectCollection data) {
            this.givenData = data;
        }

        private synchronized IsysObjectCollection takeData() {
            IsysObjectCollection d = givenData;
            givenData = null;
            return d;
        }

        public void getIsysObjectCollection(Collection ios, Object query, AsynchronousCallback cb) throws Exception {
            Set ids = new LinkedHashSet();
            for (Iterator itr = ios.iterator(); itr.hasNext(); ) {
                Object o = itr.next();
                if (o instanceof IsysObject) {
                    for (Iterator itr2 = ((IsysObject) o).getAttribute(Identifier.class).iterator(); itr2.hasNext(); ) {
                        ids.add(((Identifier) itr2.next()).getIdentifier());
                    }
                }
            }
            cb.returnAsynchronousResult(retrieve(ids, takeData()), this);
        }

        public void getIsysObject(Identifier id, Object query, AsynchronousCallback cb) throws Exception {
            cb.returnAsynchronousResult(retrieve(Collections.singleton(id.getIdentifier()), takeData()), this);
        }

        private static IsysObjectCollection retrieve(Collection ids, IsysObjectCollection given) throws Exception {
            List retval = new ArrayList();
            for (Iterator itr = ids.iterator(); itr.hasNext(); ) {
                AnnotatedLinearObject alo = MapFolder.retrieve((String) itr.next());
                if (alo == null) {
                    continue;
                }
                if (given == null || given.size() == 0) {
                    retval.add(alo);
                    continue;
                }
                IsysObject context = stub(alo, null);
                for (Iterator itr2 = given.iterator(); itr2.hasNext(); ) {
                    IsysObject g = (IsysObject) itr2.next();
                    Set gTexts = texts(g);
                    for (Iterator itr3 = alo.getAnnotations().iterator(); itr3.hasNext(); ) {
                        IsysObject anno = (IsysObject) itr3.next();
                        if (Collections.disjoint(gTexts, texts(anno))) {
                            continue;
                        }
                        DefaultIsysObject d = new DefaultIsysObject(new IsysAttribute[] {
                            new ComplexDimensionCoordinateImpl(g), new ComplexDimensionCoordinateImpl(context) });
                        for (int i = 0; i < SHARED_VALUE_CLASSES.length; i++) {
                            for (Iterator itr4 = anno.getAttribute(SHARED_VALUE_CLASSES[i]).iterator(); itr4.hasNext(); ) {
                                d.addAttribute((IsysAttribute) itr4.next());
                            }
                        }
                        retval.add(d);
                    }
                }
            }
            return new DefaultIsysObjectCollection(retval);
        }
    }

    /**
     * Lists (as stubs) the folder maps, other than those the given data lie on, that hold
     * objects sharing a Name, MarkerName or Identifier value with the given data.
     */
    public static class GivenDataListing extends AbstractService implements DataListingForGivenDataService {
        private static final long serialVersionUID = 1L;

        GivenDataListing(ServiceProvider sp) {
            super(sp, "Map folder " + folderLabel() + ": maps sharing objects with the selection",
                  "Lists the maps of the map folder holding objects that share a value with the given data");
        }

        public void getListOfAvailableDataForGivenData(IsysObjectCollection given, Object query, AsynchronousCallback cb) {
            Set givenTexts = new HashSet();
            Set givenMaps = new HashSet();
            for (Iterator itr = given.iterator(); itr.hasNext(); ) {
                IsysObject g = (IsysObject) itr.next();
                givenTexts.addAll(texts(g));
                givenMaps.addAll(g.getAttribute(LinearObject.class));
                for (Iterator itr2 = g.getAttribute(LinearlyLocatedObject.class).iterator(); itr2.hasNext(); ) {
                    givenMaps.add(((LinearlyLocatedObject) itr2.next()).getPositionOnLinearObject().getLinearObject());
                }
            }
            List stubs = new ArrayList();
            File[] files = MapFolder.getMapFiles();
            for (int i = 0; i < files.length; i++) {
                try {
                    for (Iterator itr = MapFolder.getMaps(files[i]).iterator(); itr.hasNext(); ) {
                        AnnotatedLinearObject alo = (AnnotatedLinearObject) itr.next();
                        if (!Collections.disjoint(givenMaps, alo.getAttribute(LinearObject.class))) {
                            continue;
                        }
                        Set shared = new LinkedHashSet();
                        for (Iterator itr2 = alo.getAnnotations().iterator(); itr2.hasNext(); ) {
                            IsysObject anno = (IsysObject) itr2.next();
                            Set t = texts(anno);
                            t.retainAll(givenTexts);
                            shared.addAll(t);
                        }
                        if (shared.size() > 0) {
                            stubs.add(stub(alo, shared.size() + " shared: " + String.join(", ", shared)));
                        }
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Skipping unreadable map file: " + e.getMessage());
                }
            }
            cb.returnAsynchronousResult(new DefaultIsysObjectCollection(stubs), this);
        }
    }

    /**
     * A stub of a map: its LinearObject (only without a description), Name and Identifier,
     * and the given description or the map's own.
     */
    static IsysObject stub(IsysObject alo, String description) {
        DefaultIsysObject s = new DefaultIsysObject(new IsysAttribute[0]);
        if (description == null) {
            for (Iterator itr = alo.getAttribute(LinearObject.class).iterator(); itr.hasNext(); ) {
                s.addAttribute((IsysAttribute) itr.next());
            }
        }
        for (Iterator itr = alo.getAttribute(Name.class).iterator(); itr.hasNext(); ) {
            s.addAttribute(new NameImpl(((Name) itr.next()).getName()));
        }
        for (Iterator itr = alo.getAttribute(Identifier.class).iterator(); itr.hasNext(); ) {
            s.addAttribute(new IdentifierImpl(((Identifier) itr.next()).getIdentifier()));
        }
        if (description != null) {
            s.addAttribute(new DescriptionImpl(description));
        } else {
            for (Iterator itr = alo.getAttribute(org.dorreto.isys.objectmodel.Description.class).iterator(); itr.hasNext(); ) {
                s.addAttribute((IsysAttribute) itr.next());
            }
        }
        return s;
    }

    /**
     * The Name, MarkerName and Identifier texts of io (and, for an object with no such
     * attribute, the labels of its located objects).
     */
    static Set texts(IsysObject io) {
        Set retval = new HashSet();
        for (int i = 0; i < SHARED_VALUE_CLASSES.length; i++) {
            for (Iterator itr = io.getAttribute(SHARED_VALUE_CLASSES[i]).iterator(); itr.hasNext(); ) {
                retval.add(IsysAttributeText.makeAttrValueString((IsysAttribute) itr.next(), SHARED_VALUE_CLASSES[i]));
            }
        }
        if (retval.isEmpty()) {
            for (Iterator itr = io.getAttribute(LinearlyLocatedObject.class).iterator(); itr.hasNext(); ) {
                retval.add(String.valueOf(itr.next()));
            }
        }
        retval.remove("");
        return retval;
    }
}

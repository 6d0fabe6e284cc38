/*
 * Keeps two views of each setting in step: the id lists, which are plain data, and transient
 * arrays of live services built from them. Id setters drop the matching objects, so the next
 * getter or resolve() rebuilds them, while object setters fill both at once. Getters compare array
 * length with id count and call resolve() on a mismatch, which also happens after deserialization
 * because the transient fields come back null. Ids with no service in the registry are skipped, so
 * a partly resolved setting is retried on each later get.
 */
package org.dorreto.cmtv.style;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.services.ClassificationStrategy;
import org.dorreto.cmtv.services.ServiceRegistry;
import org.dorreto.cmtv.services.Transformation;

/**
 * What one track of a map view shows: widget factories, global and local data transformations, a
 * classifier and comparators. Each is held as ServiceRegistry ids (the factories', transformations'
 * and classifier's descriptions, the comparators' toString()) and as the objects those ids stand
 * for. Setting objects records their ids too; setting ids leaves the objects to resolve(), which
 * looks them up in the registry by id (or, failing that, among the registered services of the type,
 * by description). Only the ids are written, by XMLEncoder (see the BeanInfo) and by serialization.
 * Getters of arrays never return null.
 */
public class MappedObjectContainerDisplayConfiguration implements Serializable {

    private List<String> linearMapWidgetFactoryRegistryIds = new ArrayList<String>();
    private List<String> globalDataTransformRegistryIds = new ArrayList<String>();
    private List<String> localDataTransformRegistryIds = new ArrayList<String>();
    private String classifierRegistryId;
    private List<String> comparatorRegistryIds = new ArrayList<String>();

    /**
     * Transient, so null after deserialization; null also marks "not looked up yet" after an id
     * setter.
     */
    private transient LinearMapWidgetFactory[] linearMapWidgetFactories;
    private transient Transformation[] globalDataTransforms;
    private transient Transformation[] localDataTransforms;
    private transient ClassificationStrategy classifier;
    private transient Comparator[] comparators;

    public MappedObjectContainerDisplayConfiguration() {
    }

    /**
     * Derives the id saved for an object: the description for factories, transformations and
     * classifiers, and toString() for anything else, which is how comparators get theirs; a null
     * object yields the string "null".
     */
    private static String idOf(Object o) {
        if (o instanceof LinearMapWidgetFactory) {
            return ((LinearMapWidgetFactory)o).getDescription();
        } else if (o instanceof Transformation) {
            return ((Transformation)o).getDescription();
        } else if (o instanceof ClassificationStrategy) {
            return ((ClassificationStrategy)o).getDescription();
        }
        return String.valueOf(o);
    }

    private static List<String> idsOf(Object[] objects) {
        List<String> retval = new ArrayList<String>();
        // A null array gives an empty list, matching the empty array the object setters store for
        // null.
        for (int i = 0; objects != null && i < objects.length; i++) {
            retval.add(idOf(objects[i]));
        }
        return retval;
    }

    /**
     * The service registered under id for type, else the registered service of that type whose id
     * (description) is id, else null.
     */
    private static Object lookUp(String id, Class type) {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        Object o = registry.getService(id, type);
        // The fallback finds services registered under an id other than their description, since
        // the saved ids come from idOf.
        if (o == null) {
            for (Iterator itr = registry.getServicesByType(type).iterator(); itr.hasNext(); ) {
                Object candidate = itr.next();
                if (id.equals(idOf(candidate))) {
                    return candidate;
                }
            }
        }
        return o;
    }

    /**
     * The objects found for the ids, in order (missing ones left out).
     */
    private static List lookUpAll(List<String> ids, Class type) {
        List retval = new ArrayList();
        for (Iterator itr = ids.iterator(); itr.hasNext(); ) {
            Object o = lookUp((String)itr.next(), type);
            // Dropping missing ids makes the result shorter than the id list: ids [A, B] with only
            // A registered give one object, resolved() then reports a mismatch, and later getters
            // look both up again.
            if (o != null) {
                retval.add(o);
            }
        }
        return retval;
    }

    /**
     * Looks up every id not yet resolved.
     */
    public void resolve() {
        // Each setting is rebuilt whole whenever its array is missing or its length differs from
        // the id count, so objects already found are looked up again too.
        if (linearMapWidgetFactories == null || linearMapWidgetFactories.length != linearMapWidgetFactoryRegistryIds.size()) {
            linearMapWidgetFactories = (LinearMapWidgetFactory[])lookUpAll(linearMapWidgetFactoryRegistryIds, LinearMapWidgetFactory.class).toArray(new LinearMapWidgetFactory[0]);
        }
        if (globalDataTransforms == null || globalDataTransforms.length != globalDataTransformRegistryIds.size()) {
            globalDataTransforms = (Transformation[])lookUpAll(globalDataTransformRegistryIds, Transformation.class).toArray(new Transformation[0]);
        }
        if (localDataTransforms == null || localDataTransforms.length != localDataTransformRegistryIds.size()) {
            localDataTransforms = (Transformation[])lookUpAll(localDataTransformRegistryIds, Transformation.class).toArray(new Transformation[0]);
        }
        // A classifier that is not found stays null, so this lookup repeats on each call while its
        // id is set.
        if (classifier == null && classifierRegistryId != null) {
            classifier = (ClassificationStrategy)lookUp(classifierRegistryId, ClassificationStrategy.class);
        }
        if (comparators == null || comparators.length != comparatorRegistryIds.size()) {
            comparators = (Comparator[])lookUpAll(comparatorRegistryIds, Comparator.class).toArray(new Comparator[0]);
        }
    }

    /**
     * True when every id given stands for an object.
     */
    public boolean isFullyResolved() {
        // Compares counts only: an array the same length as its id list counts as resolved.
        return resolved(linearMapWidgetFactories, linearMapWidgetFactoryRegistryIds)
            && resolved(globalDataTransforms, globalDataTransformRegistryIds)
            && resolved(localDataTransforms, localDataTransformRegistryIds)
            && (classifierRegistryId == null || classifier != null)
            && resolved(comparators, comparatorRegistryIds);
    }

    private static boolean resolved(Object[] objects, List ids) {
        // A null array is resolved only when there are no ids to look up.
        return (objects == null ? ids.size() == 0 : objects.length == ids.size());
    }

    public LinearMapWidgetFactory[] getLinearMapWidgetFactories() {
        if (!resolved(linearMapWidgetFactories, linearMapWidgetFactoryRegistryIds)) {
            resolve();
        }
        // When both the array and the ids are empty, resolve() is skipped and the array can still
        // be null, so an empty array is returned in its place.
        return (linearMapWidgetFactories == null ? new LinearMapWidgetFactory[0] : linearMapWidgetFactories);
    }

    public void setLinearMapWidgetFactories(LinearMapWidgetFactory[] factories) {
        // Storing an empty array rather than null keeps resolved() true for the empty id list that
        // idsOf(null) gives.
        linearMapWidgetFactories = (factories == null ? new LinearMapWidgetFactory[0] : factories);
        linearMapWidgetFactoryRegistryIds = idsOf(factories);
    }

    public Transformation[] getGlobalDataTransforms() {
        if (!resolved(globalDataTransforms, globalDataTransformRegistryIds)) {
            resolve();
        }
        return (globalDataTransforms == null ? new Transformation[0] : globalDataTransforms);
    }

    public void setGlobalDataTransforms(Transformation[] transforms) {
        globalDataTransforms = (transforms == null ? new Transformation[0] : transforms);
        globalDataTransformRegistryIds = idsOf(transforms);
    }

    public Transformation[] getLocalDataTransforms() {
        if (!resolved(localDataTransforms, localDataTransformRegistryIds)) {
            resolve();
        }
        return (localDataTransforms == null ? new Transformation[0] : localDataTransforms);
    }

    public void setLocalDataTransforms(Transformation[] transforms) {
        localDataTransforms = (transforms == null ? new Transformation[0] : transforms);
        localDataTransformRegistryIds = idsOf(transforms);
    }

    public ClassificationStrategy getClassifier() {
        // A null id means no classifier is wanted, so null is returned without a lookup.
        if (classifier == null && classifierRegistryId != null) {
            resolve();
        }
        return classifier;
    }

    public void setClassifier(ClassificationStrategy classifier) {
        this.classifier = classifier;
        // The id is the description, the same key that idOf derives and lookUp searches by.
        classifierRegistryId = (classifier == null ? null : classifier.getDescription());
    }

    public Comparator[] getComparators() {
        if (!resolved(comparators, comparatorRegistryIds)) {
            resolve();
        }
        return (comparators == null ? new Comparator[0] : comparators);
    }

    public void setComparators(Comparator[] comparators) {
        this.comparators = (comparators == null ? new Comparator[0] : comparators);
        comparatorRegistryIds = idsOf(comparators);
    }

    public List<String> getLinearMapWidgetFactoryRegistryIds() {
        // Returns the held list itself, not a copy; the BeanInfo's properties read and write
        // through these id accessors.
        return linearMapWidgetFactoryRegistryIds;
    }

    public void setLinearMapWidgetFactoryRegistryIds(List<String> ids) {
        // The list is copied and the objects are cleared, so the next getter resolves them from
        // these ids.
        linearMapWidgetFactoryRegistryIds = new ArrayList<String>(ids);
        linearMapWidgetFactories = null;
    }

    public List<String> getGlobalDataTransformRegistryIds() {
        return globalDataTransformRegistryIds;
    }

    public void setGlobalDataTransformRegistryIds(List<String> ids) {
        globalDataTransformRegistryIds = new ArrayList<String>(ids);
        globalDataTransforms = null;
    }

    public List<String> getLocalDataTransformRegistryIds() {
        return localDataTransformRegistryIds;
    }

    public void setLocalDataTransformRegistryIds(List<String> ids) {
        localDataTransformRegistryIds = new ArrayList<String>(ids);
        localDataTransforms = null;
    }

    public String getClassifierRegistryId() {
        return classifierRegistryId;
    }

    public void setClassifierRegistryId(String id) {
        classifierRegistryId = id;
        // Clearing the object makes getClassifier look up the new id on its next call.
        classifier = null;
    }

    public List<String> getComparatorRegistryIds() {
        return comparatorRegistryIds;
    }

    public void setComparatorRegistryIds(List<String> ids) {
        comparatorRegistryIds = new ArrayList<String>(ids);
        comparators = null;
    }
}

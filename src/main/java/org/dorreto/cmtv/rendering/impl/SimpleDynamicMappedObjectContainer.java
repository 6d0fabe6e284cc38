/*
 * Holds every object given to one track and rebuilds the track's widgets from scratch whenever
 * that set or the transformation list changes. rebuild filters the objects, removes the old
 * widgets and class sub-containers, and calls createWidgets. createWidgets asks each factory for
 * widgets, registers them in the local and global data-widget models, and sets their properties,
 * selection and visibility. Static state ties all open tracks together: a weak registry of live
 * containers, and one shared listener each on the viewer's rules model and on the global map
 * model, which pass events on to every registered track. register runs from the constructor and
 * again after deserialization so that a track receives these broadcasts.
 */
package org.dorreto.cmtv.rendering.impl;

import java.awt.Container;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.dorreto.cmtv.CompMapViewer;
import org.dorreto.cmtv.datamodel.DataWidgetModel;
import org.dorreto.cmtv.datamodel.DynamicMappedObjectContainer;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.MapModelListener;
import org.dorreto.cmtv.datamodel.MappedObjectContentListener;
import org.dorreto.cmtv.datamodel.PropertyAssignmentRulesModel;
import org.dorreto.cmtv.datamodel.PropertyAssignmentRulesModelListener;
import org.dorreto.cmtv.datamodel.impl.GlobalDataWidgetModel;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.geometry.impl.InterMapCoordinateConversionManager;
import org.dorreto.cmtv.layout.impl.TilingMapLayoutManager;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.services.ClassificationStrategy;
import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.PropertyAssignmentRule;
import org.dorreto.cmtv.services.Transformation;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

/**
 * A track: takes mapped objects, keeps those on its map (or convertible to it), runs its
 * transformations over all of them in order each time its content changes, groups the result with
 * the classifier (one nested container per class) and has its factories create the widgets anew.
 * Every widget's properties come from the active property assignment rules (the first active rule
 * that gives a value for the datum or one of its object representations wins; "color" gets that
 * rule's values as a Collection), else from the widget's defaults; activating or deactivating a rule
 * updates every open track. Widgets follow the global selection and visibility of their data.
 */
public class SimpleDynamicMappedObjectContainer extends DefaultLinearMapWidgetContainer
    implements DynamicMappedObjectContainer, MapModelListener {

    /**
     * Each factory is asked, in array order, for widgets for the same objects, so one object can
     * end up with several widgets.
     */
    private LinearMapWidgetFactory[] factories;
    /**
     * Supplies added and removed objects through this listener and the object representations used
     * for classification. It must not be null, because the constructor adds a listener to it.
     */
    private MapModel mapModel;
    /**
     * May be null; widgets are then registered only with the global data-widget model.
     */
    private DataWidgetModel localDataWidgetModel;
    /**
     * Applied in list order in rebuild, each to the previous one's output. The constructor's
     * global transforms come first and later additions follow them.
     */
    private List transformations = new ArrayList();
    /**
     * Null means no grouping: every shown object goes straight into this container.
     */
    private ClassificationStrategy classifier;

    /**
     * Every accepted object, in insertion order and without duplicates. Transformations only
     * change what is shown from this set, never the set itself.
     */
    private Set allMappedObjects = new LinkedHashSet();
    /**
     * Widgets made since the last rebuild, in this container and in its class containers. rebuild,
     * property updates and the selection and visibility handlers all walk this list.
     */
    private List createdWidgets = new ArrayList();
    /**
     * The nested containers made for classes in the last rebuild; they are removed and made again
     * on each rebuild.
     */
    private List classContainers = new ArrayList();
    /**
     * Transient and created only when first needed, so a deserialized track starts with no content
     * listeners.
     */
    private transient List contentListeners;

    public SimpleDynamicMappedObjectContainer(LinearObject map, Container panel, boolean selected,
                                              LinearMapWidgetFactory[] factories, MapModel mapModel,
                                              DataWidgetModel localDataWidgetModel,
                                              Transformation[] globalTransforms, ClassificationStrategy classifier) {
        super(map, panel, selected);
        this.factories = factories;
        this.mapModel = mapModel;
        setMapModel(mapModel);
        this.localDataWidgetModel = localDataWidgetModel;
        if (globalTransforms != null) {
            transformations.addAll(Arrays.asList(globalTransforms));
        }
        this.classifier = classifier;
        // Objects added to or removed from this model arrive through mappedObjectsAdded and
        // mappedObjectsRemoved.
        mapModel.addMapModelListener(this);
        // Joins the static registry so that rule changes and global selection and visibility
        // events reach this track. The registry holds the track only weakly.
        register(this);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The registry is static and is not serialized, so a restored track has to join it again.
        register(this);
        // On a restored track the map model listener is added later on the event thread, not while
        // deserialization is still running.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    mapModel.addMapModelListener(SimpleDynamicMappedObjectContainer.this);
                }
            });
    }

    /**
     * Appended to the transformations; the content is filtered again.
     */
    public void addTransformation(Transformation t) {
        transformations.add(t);
        // Rebuilds even when the track holds no objects, replacing any widgets it had.
        rebuild();
    }

    private boolean liesOnMap(LinearlyLocatedObject mo) {
        LinearObject m = mo.getPositionOnLinearObject().getLinearObject();
        // With no map set, every object is accepted.
        if (getMap() == null || getMap().equals(m)) {
            return true;
        }
        InterMapCoordinateConversionManager imccm = CompMapViewer.getInterMapCoordinateConversionManager();
        // An object on another map is kept only when a converter from that map to this one exists.
        return (m != null && imccm != null && imccm.getCoordinateConverterFromSourceToTarget(m, getMap()) != null);
    }

    public void addMappedObjects(Collection toAdd) {
        Collection accepted = new ArrayList();
        for (Iterator itr = toAdd.iterator(); itr.hasNext(); ) {
            Object o = itr.next();
            // Objects that are not located, that are already held, or that lie off the map are
            // skipped without an error.
            if (o instanceof LinearlyLocatedObject && !allMappedObjects.contains(o) && liesOnMap((LinearlyLocatedObject)o)) {
                allMappedObjects.add(o);
                accepted.add(o);
            }
        }
        // When nothing new was accepted, there is no rebuild and no listener event.
        if (accepted.size() == 0) {
            return;
        }
        rebuild();
        if (contentListeners != null) {
            // Listeners are called over a copy of the list, so one of them may remove itself in
            // its callback. They receive only the accepted objects, not the whole input.
            for (Iterator itr = new ArrayList(contentListeners).iterator(); itr.hasNext(); ) {
                ((MappedObjectContentListener)itr.next()).mappedObjectsAdded(accepted);
            }
        }
    }

    public void removeMappedObjects(Collection toRemove) {
        // removeAll reports whether anything held was removed, and only then does the track
        // rebuild.
        if (allMappedObjects.removeAll(toRemove)) {
            rebuild();
        }
        // Unlike adding, removal tells listeners about the whole given collection, even when none
        // of it was in this track.
        if (contentListeners != null) {
            for (Iterator itr = new ArrayList(contentListeners).iterator(); itr.hasNext(); ) {
                ((MappedObjectContentListener)itr.next()).mappedObjectsRemoved(toRemove);
            }
        }
    }

    public void addMappedObjectContentListener(MappedObjectContentListener listener) {
        if (contentListeners == null) {
            contentListeners = new ArrayList(3);
        }
        contentListeners.add(listener);
    }

    public void removeMappedObjectContentListener(MappedObjectContentListener listener) {
        if (contentListeners != null) {
            contentListeners.remove(listener);
        }
    }

    /**
     * Drops every widget made so far and makes them again from what the transformations let
     * through.
     */
    private void rebuild() {
        // Starts from a copy, so the transformations work on a separate list rather than on
        // allMappedObjects.
        Collection shown = new ArrayList(allMappedObjects);
        for (Iterator itr = transformations.iterator(); itr.hasNext(); ) {
            shown = ((Transformation)itr.next()).transform(shown);
        }
        // Each old widget is taken out of whichever container holds it and dropped from both
        // data-widget models, so no stale widget stays registered.
        for (Iterator itr = createdWidgets.iterator(); itr.hasNext(); ) {
            LinearMapWidget w = (LinearMapWidget)itr.next();
            if (w.getParent() != null) {
                w.getParent().removeLinearMapWidget(w);
            }
            if (localDataWidgetModel != null) {
                localDataWidgetModel.remove(w);
            }
            GlobalDataWidgetModel.getInstance().remove(w);
        }
        createdWidgets.clear();
        // Class containers are removed after their widgets. New ones are made below from the
        // current classes.
        for (Iterator itr = classContainers.iterator(); itr.hasNext(); ) {
            removeLinearMapWidget((LinearMapWidget)itr.next());
        }
        classContainers.clear();

        if (classifier == null) {
            createWidgets(shown, this);
        } else {
            // Objects that fall in no class with members go directly into this container, after
            // the class containers.
            Collection unclassified = new LinkedHashSet(shown);
            // An object that matches several classes is put into each of them and gets widgets in
            // every matching container.
            MappedObjectInclusionRule[] classes = classifier.getClassesForObjects(shown);
            for (int i = 0; i < classes.length; i++) {
                Collection members = new ArrayList();
                for (Iterator itr = shown.iterator(); itr.hasNext(); ) {
                    Object o = itr.next();
                    if (isIncluded(classes[i], o)) {
                        members.add(o);
                    }
                }
                // A class with no members gets no container.
                if (members.size() == 0) {
                    continue;
                }
                unclassified.removeAll(members);
                JPanel p = new JPanel();
                p.setOpaque(false);
                // Each class gets its own transparent, tiled, unselected container on the same
                // map. It is named after the class and uses this track's comparator.
                DefaultLinearMapWidgetContainer child = new DefaultLinearMapWidgetContainer(getMap(), p, false);
                child.setName(classes[i].getDescription());
                child.setLayout(new TilingMapLayoutManager(child));
                child.setComparator(getComparator());
                addLinearMapWidget(child);
                classContainers.add(child);
                createWidgets(members, child);
            }
            createWidgets(unclassified, this);
        }
        // This container is laid out once, after every class container and widget is in place.
        relayout();
    }

    /**
     * The rule includes the object itself or one of its object representations.
     */
    private boolean isIncluded(MappedObjectInclusionRule rule, Object o) {
        // The object itself is tried first. Its representations come from this track's own map
        // model, whereas valuesFor uses the global model.
        if (rule.isIncluded(o)) {
            return true;
        }
        for (Iterator itr = mapModel.getObjectRepresentationsForMappedObject((LinearlyLocatedObject)o).iterator(); itr.hasNext(); ) {
            if (rule.isIncluded(itr.next())) {
                return true;
            }
        }
        return false;
    }

    private void createWidgets(Collection objects, LinearMapWidgetContainer target) {
        if (objects.size() == 0) {
            return;
        }
        // The whole set goes to each factory in one call, so a factory can group several objects
        // into one widget.
        LinearlyLocatedObject[] array = (LinearlyLocatedObject[])objects.toArray(new LinearlyLocatedObject[0]);
        for (int i = 0; i < factories.length; i++) {
            LinearMapWidget[] widgets = factories[i].createWidgets(array, target);
            for (int j = 0; j < widgets.length; j++) {
                // Each new widget is added to the target, recorded for the next rebuild, and
                // registered in both data-widget models.
                target.addLinearMapWidget(widgets[j]);
                createdWidgets.add(widgets[j]);
                if (localDataWidgetModel != null) {
                    localDataWidgetModel.put(widgets[j]);
                }
                GlobalDataWidgetModel.getInstance().put(widgets[j]);
            }
        }
        // factories may also fill widgets they made earlier (histogram bins), so every child is set
        LinearMapWidget[] children = target.getChildren();
        // Only widgets this track made are set, and other children of the target are left alone.
        // The set gives constant-time lookups for that test.
        Set created = new HashSet(createdWidgets);
        for (int i = 0; i < children.length; i++) {
            if (created.contains(children[i])) {
                // Null means every supported property is set.
                applyProperties(children[i], null);
                children[i].setSelected(anySelected(children[i].getData()));
                // A widget is selected only if one of its data is selected. A widget with no data
                // counts as visible.
                children[i].setVisible(anyVisible(children[i].getData()));
            }
        }
    }

    private static boolean anySelected(Collection data) {
        for (Iterator itr = data.iterator(); itr.hasNext(); ) {
            if (GlobalMapModel.getInstance().isSelected(itr.next())) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyVisible(Collection data) {
        if (data.size() == 0) {
            // Empty data counts as visible, so a widget without data is never hidden by this
            // check.
            return true;
        }
        for (Iterator itr = data.iterator(); itr.hasNext(); ) {
            if (GlobalMapModel.getInstance().isVisible(itr.next())) {
                return true;
            }
        }
        return false;
    }

    public void setComparator(Comparator comparator) {
        // Class containers get the same comparator, so every group orders its widgets the same
        // way.
        super.setComparator(comparator);
        for (Iterator itr = classContainers.iterator(); itr.hasNext(); ) {
            ((LinearMapWidgetContainer)itr.next()).setComparator(comparator);
        }
    }

    // ---- property assignment rules

    /**
     * Sets the given properties (all supported ones when null) of the widget for each of its data.
     */
    private void applyProperties(LinearMapWidget w, Collection props) {
        PropertyAssignmentRulesModel rulesModel = rulesModel();
        // Active rules are copied once per widget, in the model's order, and that order decides
        // which rule wins. With no rules model, every property takes its default.
        Collection activeRules = (rulesModel == null ? Collections.EMPTY_LIST : new ArrayList(rulesModel.getActiveRules()));
        for (Iterator pitr = w.getSupportedProperties().iterator(); pitr.hasNext(); ) {
            String prop = (String)pitr.next();
            if (props != null && !props.contains(prop)) {
                continue;
            }
            // The property is set once for each datum, with that datum as the source, iterating
            // over a copy of the widget's data.
            for (Iterator ditr = new ArrayList(w.getData()).iterator(); ditr.hasNext(); ) {
                Object datum = ditr.next();
                Collection values = valuesFor(prop, datum, activeRules);
                Object value;
                // Colour always goes to the widget as a list, even the single default. Example: a
                // winning rule that gives red for the object and blue for one of its
                // representations yields the list [red, blue].
                if (values.size() == 0) {
                    value = w.getDefaultValue(prop);
                    if (prop.equals(COLOR_PROP)) {
                        value = Collections.singletonList(value);
                    }
                } else if (prop.equals(COLOR_PROP)) {
                    value = new ArrayList(values);
                } else {
                    // Any property other than colour takes only the first value found; the winning
                    // rule's other values are ignored.
                    value = values.iterator().next();
                }
                w.setProperty(prop, datum, value);
            }
        }
        if (w.getComponent() != null) {
            w.getComponent().repaint();
        }
    }

    /**
     * The values the first active rule assigning the property gives for the datum and its object
     * representations (colour names turned into colours); empty when no rule gives any.
     */
    private static Collection valuesFor(String prop, Object datum, Collection activeRules) {
        // The datum comes first, then its representations from the global model. A map datum uses
        // the map's representations instead.
        Collection subjects = new ArrayList();
        subjects.add(datum);
        if (datum instanceof LinearlyLocatedObject) {
            subjects.addAll(GlobalMapModel.getInstance().getObjectRepresentationsForMappedObject((LinearlyLocatedObject)datum));
        } else if (datum instanceof LinearObject) {
            subjects.addAll(GlobalMapModel.getInstance().getObjectRepresentationsForMap((LinearObject)datum));
        }
        // A LinkedHashSet keeps the order values are found in and drops repeats, so two
        // representations that both give red produce one entry.
        Collection values = new LinkedHashSet();
        // The loop stops after the first rule that yields any value. A rule that assigns the
        // property but yields nothing for these subjects lets the next rule try.
        for (Iterator ritr = activeRules.iterator(); ritr.hasNext() && values.size() == 0; ) {
            PropertyAssignmentRule rule = (PropertyAssignmentRule)ritr.next();
            if (!Arrays.asList(rule.getPropertiesAssigned()).contains(prop)) {
                continue;
            }
            for (Iterator sitr = subjects.iterator(); sitr.hasNext(); ) {
                Object value = rule.getPropertyForObject(prop, sitr.next());
                if (value instanceof String && prop.equals(COLOR_PROP)) {
                    // Colour names are turned into colours; a conversion that gives null is
                    // dropped by the check below.
                    value = COLOR_MAP.getColor((String)value);
                }
                if (value != null) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    private void applyToAllWidgets(Collection props) {
        // Walks a copy of the widget list. Afterwards it lays out this container and each class
        // container again, since a new property value such as a font can change widget sizes.
        for (Iterator itr = new ArrayList(createdWidgets).iterator(); itr.hasNext(); ) {
            applyProperties((LinearMapWidget)itr.next(), props);
        }
        relayout();
        for (Iterator itr = classContainers.iterator(); itr.hasNext(); ) {
            ((DefaultLinearMapWidgetContainer)itr.next()).relayout();
        }
    }

    // ---- selection and visibility

    public void mapsAdded(Collection maps) {
    }

    public void mapsRemoved(Collection maps) {
    }

    /**
     * Objects forwarded by the map model go through the same checks as a direct call to
     * addMappedObjects.
     */
    public void mappedObjectsAdded(Collection mappedObjects) {
        addMappedObjects(mappedObjects);
    }

    public void mappedObjectsRemoved(Collection mappedObjects) {
        removeMappedObjects(mappedObjects);
    }

    /**
     * The track's own selection follows its own data. A widget whose data overlap the change
     * becomes selected when the event selects; otherwise it stays selected only while another of
     * its data is still selected. Example: a widget for A and B with B selected stays selected
     * when A is deselected.
     */
    public void selectionStateChanged(Collection changedObjects, boolean selected) {
        Set changed = new HashSet(changedObjects);
        if (!Collections.disjoint(getData(), changed)) {
            setSelected(anySelected(getData()));
        }
        for (Iterator itr = createdWidgets.iterator(); itr.hasNext(); ) {
            LinearMapWidget w = (LinearMapWidget)itr.next();
            if (!Collections.disjoint(w.getData(), changed)) {
                w.setSelected(selected || anySelected(w.getData()));
            }
        }
    }

    /**
     * Clears the track and every widget without consulting the model.
     */
    public void selectionCleared() {
        setSelected(false);
        for (Iterator itr = createdWidgets.iterator(); itr.hasNext(); ) {
            ((LinearMapWidget)itr.next()).setSelected(false);
        }
    }

    /**
     * Uses the same rule as selection. This container and every class container are laid out again
     * only if at least one widget was touched.
     */
    public void visibilityStateChanged(Collection changedObjects, boolean visible) {
        Set changed = new HashSet(changedObjects);
        boolean any = false;
        for (Iterator itr = createdWidgets.iterator(); itr.hasNext(); ) {
            LinearMapWidget w = (LinearMapWidget)itr.next();
            if (!Collections.disjoint(w.getData(), changed)) {
                w.setVisible(visible || anyVisible(w.getData()));
                any = true;
            }
        }
        if (any) {
            relayout();
            for (Iterator itr = classContainers.iterator(); itr.hasNext(); ) {
                ((DefaultLinearMapWidgetContainer)itr.next()).relayout();
            }
        }
    }

    // ---- the open tracks, the viewer's rules model and the global model they follow

    private static final Map liveContainers = new WeakHashMap();
    /**
     * The rules model RULES_LISTENER is attached to now; rulesModel compares it by identity with
     * the viewer's current one.
     */
    private static PropertyAssignmentRulesModel listenedRulesModel;
    /**
     * The global model GLOBAL_FOLLOWER is attached to now, so the follower moves when
     * GlobalMapModel.getInstance returns a different object.
     */
    private static MapModel followedGlobalModel;

    /**
     * Weak keys let a closed track be collected without being unregistered. Each registration also
     * moves the shared listeners if the viewer's rules model or the global model instance has
     * changed since the last registration.
     */
    private static void register(SimpleDynamicMappedObjectContainer c) {
        liveContainers.put(c, Boolean.TRUE);
        rulesModel();
        MapModel global = GlobalMapModel.getInstance();
        if (global != followedGlobalModel) {
            if (followedGlobalModel != null) {
                followedGlobalModel.removeMapModelListener(GLOBAL_FOLLOWER);
            }
            global.addMapModelListener(GLOBAL_FOLLOWER);
            followedGlobalModel = global;
        }
    }

    private static Collection liveContainers() {
        // Returns a snapshot list, so a track registered or collected during a broadcast does not
        // disturb the loop.
        return new ArrayList(liveContainers.keySet());
    }

    /**
     * The viewer's rules model; the rules listener moves to it when it was replaced.
     */
    private static PropertyAssignmentRulesModel rulesModel() {
        // This also runs on every applyProperties call, so a replaced rules model is noticed when
        // it is next used.
        PropertyAssignmentRulesModel m = CompMapViewer.getPropertyAssignmentRulesModelInstance();
        if (m != listenedRulesModel) {
            if (listenedRulesModel != null) {
                listenedRulesModel.removePropertyAssignmentRulesModelListener(RULES_LISTENER);
            }
            if (m != null) {
                m.addPropertyAssignmentRulesModelListener(RULES_LISTENER);
            }
            listenedRulesModel = m;
        }
        return m;
    }

    /**
     * Collects every property the changed rules assign and reapplies only those, on every open
     * track. Example: deactivating a rule that assigns colour and font refreshes just those two
     * properties on each widget.
     */
    private static void rulesChanged(Collection rules) {
        Set props = new HashSet();
        for (Iterator itr = rules.iterator(); itr.hasNext(); ) {
            props.addAll(Arrays.asList(((PropertyAssignmentRule)itr.next()).getPropertiesAssigned()));
        }
        for (Iterator itr = liveContainers().iterator(); itr.hasNext(); ) {
            ((SimpleDynamicMappedObjectContainer)itr.next()).applyToAllWidgets(props);
        }
    }

    /**
     * One listener shared by all tracks, which rulesModel moves from model to model.
     */
    private static final PropertyAssignmentRulesModelListener RULES_LISTENER = new RulesListener();

    static class RulesListener implements PropertyAssignmentRulesModelListener, Serializable {
        /**
         * Adding rules refreshes nothing; only removal, activation and deactivation do.
         */
        public void rulesAdded(Collection rules) {
        }

        public void rulesRemoved(Collection rules) {
            rulesChanged(rules);
        }

        public void rulesActivated(Collection rules) {
            rulesChanged(rules);
        }

        public void rulesDeactivated(Collection rules) {
            rulesChanged(rules);
        }
    }

    /**
     * Passes the global selection and visibility events on to every open track.
     */
    private static final MapModelListener GLOBAL_FOLLOWER = new GlobalFollower();

    /**
     * Object additions and removals are ignored here, because each track gets those from its own
     * map model.
     */
    static class GlobalFollower implements MapModelListener, Serializable {
        public void mapsAdded(Collection maps) {
        }

        public void mapsRemoved(Collection maps) {
        }

        public void mappedObjectsAdded(Collection mappedObjects) {
        }

        public void mappedObjectsRemoved(Collection mappedObjects) {
        }

        /**
         * Each track checks for itself which of its widgets the change overlaps.
         */
        public void selectionStateChanged(Collection changedObjects, boolean selected) {
            for (Iterator itr = liveContainers().iterator(); itr.hasNext(); ) {
                ((SimpleDynamicMappedObjectContainer)itr.next()).selectionStateChanged(changedObjects, selected);
            }
        }

        public void selectionCleared() {
            for (Iterator itr = liveContainers().iterator(); itr.hasNext(); ) {
                ((SimpleDynamicMappedObjectContainer)itr.next()).selectionCleared();
            }
        }

        public void visibilityStateChanged(Collection changedObjects, boolean visible) {
            for (Iterator itr = liveContainers().iterator(); itr.hasNext(); ) {
                ((SimpleDynamicMappedObjectContainer)itr.next()).visibilityStateChanged(changedObjects, visible);
            }
        }
    }
}

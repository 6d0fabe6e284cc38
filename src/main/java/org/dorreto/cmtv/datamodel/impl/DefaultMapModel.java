/*
 * Stores maps and mapped objects, each with an ordered list of distinct representations, plus
 * reverse indexes from map to its mapped objects and from representation to the mapped objects it
 * stands for, and sets of selected, hidden and reference objects. Every add passes through addMaps
 * or addMappedObjects, which fill the indexes and then tell listeners only about entries that were
 * new. A DefaultMapModel added as listener of another records that model as its source. It then
 * forwards its selection and visibility requests to the source, which applies them and fires back,
 * and it copies those changes restricted to what it holds.
 */
package org.dorreto.cmtv.datamodel.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.MapModelListener;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.util.MultiHashMap;
import org.dorreto.util.MultiMap;

/**
 *  A MapModel kept in memory. Registered as a listener of another model, it mirrors that model
 *  for the maps it holds (new mapped objects on them, selection and visibility), and passes its
 *  own selection and visibility changes on to that model.
 */
public class DefaultMapModel implements MapModel, MapModelListener, Serializable {

    // map -> List of object representations, in order of addition
    private Map maps = new LinkedHashMap();

    // mapped object -> List of object representations
    private Map mappedObjects = new LinkedHashMap();

    // map -> Set of its mapped objects
    private Map map2MappedObjects = new HashMap();

    // object representation -> Set of the mapped objects it represents
    private Map representation2MappedObjects = new HashMap();

    /**
     * Selected maps and mapped objects in selection order, which getSelectedObjects and
     * getSelectedMaps keep.
     */
    private Set selected = new LinkedHashSet();

    /**
     * Hidden objects; anything not in this set counts as visible, including objects this model
     * does not hold.
     */
    private Set hidden = new LinkedHashSet();

    /**
     * Reference flags are only stored: setReference neither checks that the map is held nor
     * notifies listeners.
     */
    private Set referenceMaps = new HashSet();

    /**
     * Created on the first addMapModelListener; transient, so a deserialized model starts with no
     * listeners and no source.
     */
    private transient List listeners;

    // the model this one listens to, if any
    private transient MapModel source;

    public DefaultMapModel() {
    }

    public void addMapModelListener(MapModelListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        // A listener is registered at most once; adding it again still sets its source.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // A DefaultMapModel listener is linked to this model so that its selection and visibility
        // requests are forwarded here. A model never becomes its own source, since forwarding to
        // itself would recurse without end.
        if (listener instanceof DefaultMapModel && listener != this) {
            ((DefaultMapModel) listener).source = this;
        }
    }

    public void removeMapModelListener(MapModelListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
        // The source is cleared only if it points at this model, so detaching from one model
        // leaves a link to another intact.
        if (listener instanceof DefaultMapModel && ((DefaultMapModel) listener).source == this) {
            ((DefaultMapModel) listener).source = null;
        }
    }

    private MapModelListener[] getListeners() {
        if (listeners == null) {
            return new MapModelListener[0];
        }
        // Listeners are copied into an array before firing, so a callback that adds or removes
        // listeners does not disturb the loop.
        return (MapModelListener[]) listeners.toArray(new MapModelListener[0]);
    }

    // ---- contents

    /**
     *  Values: every value of a MultiMap key; for a plain Map the value itself (null: none).
     */
    private Collection representationsOf(Map m, Object key) {
        // Example: a MultiMap key holding a and b gives [a, b]; a plain Map whose value is a List
        // gives that List as a single representation; a missing key gives an empty list.
        if (m instanceof MultiMap) {
            Collection c = ((MultiMap) m).getAll(key);
            return c == null ? Collections.EMPTY_LIST : c;
        }
        Object v = m.get(key);
        return v == null ? Collections.EMPTY_LIST : Collections.singletonList(v);
    }

    public void addMaps(Map maps2ObjectRepresentations) {
        Collection added = new ArrayList();
        for (Iterator itr = new ArrayList(maps2ObjectRepresentations.keySet()).iterator(); itr.hasNext(); ) {
            LinearObject map = (LinearObject) itr.next();
            if (map == null) {
                continue;
            }
            // A map already held is not reported again, but new representations are still appended
            // to its list.
            if (!maps.containsKey(map)) {
                maps.put(map, new ArrayList(2));
                added.add(map);
            }
            List reps = (List) maps.get(map);
            for (Iterator itr2 = representationsOf(maps2ObjectRepresentations, map).iterator(); itr2.hasNext(); ) {
                Object rep = itr2.next();
                // Null and duplicate representations are dropped, so each map's list holds
                // distinct values in first-added order.
                if (rep != null && !reps.contains(rep)) {
                    reps.add(rep);
                }
            }
        }
        fireMapsAdded(added);
    }

    public void addMaps(Collection newMaps) {
        Collection added = new ArrayList();
        for (Iterator itr = newMaps.iterator(); itr.hasNext(); ) {
            LinearObject map = (LinearObject) itr.next();
            // Unlike the Map overload, this one touches no representations.
            if (map != null && !maps.containsKey(map)) {
                maps.put(map, new ArrayList(2));
                added.add(map);
            }
        }
        fireMapsAdded(added);
    }

    public void addMappedObjects(Map mappedObjects2ObjectRepresentations) {
        Collection added = new ArrayList();
        for (Iterator itr = new ArrayList(mappedObjects2ObjectRepresentations.keySet()).iterator(); itr.hasNext(); ) {
            LinearlyLocatedObject mo = (LinearlyLocatedObject) itr.next();
            if (mo == null) {
                continue;
            }
            // A new object is indexed under the map it lies on; an object with no position goes
            // under the null key of map2MappedObjects.
            if (!mappedObjects.containsKey(mo)) {
                mappedObjects.put(mo, new ArrayList(2));
                Object map = mapOf(mo);
                Set onMap = (Set) map2MappedObjects.get(map);
                if (onMap == null) {
                    onMap = new LinkedHashSet();
                    map2MappedObjects.put(map, onMap);
                }
                onMap.add(mo);
                added.add(mo);
            }
            // Representations are added even for objects already held, through addRepresentation,
            // which keeps the reverse index in step.
            for (Iterator itr2 = representationsOf(mappedObjects2ObjectRepresentations, mo).iterator(); itr2.hasNext(); ) {
                addRepresentation(mo, itr2.next());
            }
        }
        // Only new objects are announced; a mirroring DefaultMapModel listener then takes in those
        // lying on its maps.
        if (added.size() > 0) {
            MapModelListener[] l = getListeners();
            for (int i = 0; i < l.length; i++) {
                l[i].mappedObjectsAdded(added);
            }
        }
    }

    /**
     *  The map the object lies on (null for null or an unplaced object).
     */
    static LinearObject mapOf(LinearlyLocatedObject mo) {
        if (mo == null || mo.getPositionOnLinearObject() == null) {
            return null;
        }
        return mo.getPositionOnLinearObject().getLinearObject();
    }

    private void addRepresentation(LinearlyLocatedObject mo, Object rep) {
        List reps = (List) mappedObjects.get(mo);
        // A representation is recorded only for an object already held, and at most once, so the
        // forward list and the reverse index never disagree.
        if (rep == null || reps == null || reps.contains(rep)) {
            return;
        }
        reps.add(rep);
        Set s = (Set) representation2MappedObjects.get(rep);
        if (s == null) {
            s = new LinkedHashSet();
            representation2MappedObjects.put(rep, s);
        }
        s.add(mo);
    }

    /**
     * Does nothing while the mapped object is not held; add the object through addMappedObjects
     * first.
     */
    public void addObjectRepresentationForMappedObject(LinearlyLocatedObject mappedObject, Object representation) {
        addRepresentation(mappedObject, representation);
    }

    public void addContents(MapModel other) {
        addContents(other, other.getAllMaps(), other.getAllMappedObjects());
    }

    public void addContents(MapModel other, Collection mapsToCopy) {
        Collection objs = new ArrayList();
        for (Iterator itr = mapsToCopy.iterator(); itr.hasNext(); ) {
            // Only the objects the other model indexes under these maps are copied.
            objs.addAll(other.getMappedObjectsForMap((LinearObject) itr.next()));
        }
        addContents(other, mapsToCopy, objs);
    }

    /**
     *  Goes through the overridable addMaps(Map) and addMappedObjects(Map), then copies the
     *  selection and visibility state of what was taken in.
     */
    private void addContents(MapModel other, Collection mapsToCopy, Collection objs) {
        MultiMap m2r = new MultiHashMap();
        for (Iterator itr = mapsToCopy.iterator(); itr.hasNext(); ) {
            LinearObject map = (LinearObject) itr.next();
            // Each key is added on its own first, so a map with no representations still reaches
            // addMaps.
            m2r.addKey(map);
            m2r.putAll(map, other.getObjectRepresentationsForMap(map));
        }
        addMaps(m2r);
        MultiMap o2r = new MultiHashMap();
        for (Iterator itr = objs.iterator(); itr.hasNext(); ) {
            LinearlyLocatedObject mo = (LinearlyLocatedObject) itr.next();
            o2r.addKey(mo);
            o2r.putAll(mo, other.getObjectRepresentationsForMappedObject(mo));
        }
        addMappedObjects(o2r);
        Collection all = new ArrayList(mapsToCopy);
        all.addAll(objs);
        Collection sel = new ArrayList();
        Collection hid = new ArrayList();
        for (Iterator itr = all.iterator(); itr.hasNext(); ) {
            Object o = itr.next();
            // State is copied only for objects now held here, so anything the add methods skipped,
            // such as a null, gets none.
            if (!contains(o)) {
                continue;
            }
            if (other.isSelected(o)) {
                sel.add(o);
            }
            if (!other.isVisible(o)) {
                hid.add(o);
            }
            // Reference flags are copied directly, without listener events.
            if (o instanceof LinearObject && other.isReference((LinearObject) o)) {
                referenceMaps.add(o);
            }
        }
        // The local apply methods are used rather than setSelectionState, so the state is set here
        // even when this model has a source. Selection and hiding are only added: an object
        // already selected or hidden here stays so, even if it is unselected or visible in the
        // other model.
        applySelection(sel, true);
        applyVisibility(hid, false);
    }

    private boolean contains(Object o) {
        return maps.containsKey(o) || mappedObjects.containsKey(o);
    }

    public boolean containsMap(LinearObject map) {
        return maps.containsKey(map);
    }

    public boolean containsMappedObject(LinearlyLocatedObject mappedObject) {
        return mappedObjects.containsKey(mappedObject);
    }

    public Collection getAllMaps() {
        return new ArrayList(maps.keySet());
    }

    public Collection getAllMappedObjects() {
        return new ArrayList(mappedObjects.keySet());
    }

    public MultiMap getMapsWithMappedObjects() {
        MultiMap retval = new MultiHashMap();
        for (Iterator itr = map2MappedObjects.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry me = (Map.Entry) itr.next();
            retval.putAll(me.getKey(), (Collection) me.getValue());
        }
        return retval;
    }

    public Collection getMappedObjectsForMap(LinearObject map) {
        Set s = (Set) map2MappedObjects.get(map);
        // Getters return fresh copies that callers may change freely; an unknown key gives an
        // empty list.
        return s == null ? new ArrayList() : new ArrayList(s);
    }

    public Collection getObjectRepresentationsForMap(LinearObject map) {
        List reps = (List) maps.get(map);
        return reps == null ? new ArrayList() : new ArrayList(reps);
    }

    public Collection getObjectRepresentationsForMappedObject(LinearlyLocatedObject mappedObject) {
        List reps = (List) mappedObjects.get(mappedObject);
        return reps == null ? new ArrayList() : new ArrayList(reps);
    }

    public Collection getMapObjectsForObjectRepresentation(Object representation) {
        Set s = (Set) representation2MappedObjects.get(representation);
        return s == null ? new ArrayList() : new ArrayList(s);
    }

    // ---- selection

    public Collection getSelectedObjects() {
        return new ArrayList(selected);
    }

    public Collection getSelectedMaps() {
        // Keeps the LinearObjects of the selection, in selection order.
        Collection retval = new ArrayList();
        for (Iterator itr = selected.iterator(); itr.hasNext(); ) {
            Object o = itr.next();
            if (o instanceof LinearObject) {
                retval.add(o);
            }
        }
        return retval;
    }

    public boolean isSelected(Object o) {
        return selected.contains(o);
    }

    public void setSelectionState(Collection objects, boolean isSelected) {
        // With a source, the request is only forwarded; the source applies it and fires back
        // through selectionStateChanged, which narrows the change to held objects.
        if (source != null) {
            source.setSelectionState(objects, isSelected);
            return;
        }
        applySelection(objects, isSelected);
    }

    private void applySelection(Collection objects, boolean isSelected) {
        Collection changed = new ArrayList();
        for (Iterator itr = objects.iterator(); itr.hasNext(); ) {
            Object o = itr.next();
            // Set.add and Set.remove report whether the set changed, so only real changes are
            // announced. Example: selecting [a, b] while a is already selected reports only [b];
            // if nothing changed, no event fires.
            if (isSelected ? selected.add(o) : selected.remove(o)) {
                changed.add(o);
            }
        }
        if (changed.size() > 0) {
            MapModelListener[] l = getListeners();
            for (int i = 0; i < l.length; i++) {
                l[i].selectionStateChanged(changed, isSelected);
            }
        }
    }

    public void clearSelection() {
        if (source != null) {
            // Forwarded like selection changes; the source's selectionCleared then clears this
            // model.
            source.clearSelection();
            return;
        }
        applyClearSelection();
    }

    private void applyClearSelection() {
        // Listeners are told every time, even when nothing was selected.
        selected.clear();
        MapModelListener[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            l[i].selectionCleared();
        }
    }

    // ---- visibility

    public Collection getHiddenObjects() {
        return new ArrayList(hidden);
    }

    public boolean isVisible(Object o) {
        return !hidden.contains(o);
    }

    public void setVisibilityState(Collection objects, boolean visible) {
        if (source != null) {
            // Forwarded to the source, which applies the change and fires back through
            // visibilityStateChanged.
            source.setVisibilityState(objects, visible);
            return;
        }
        applyVisibility(objects, visible);
    }

    private void applyVisibility(Collection objects, boolean visible) {
        Collection changed = new ArrayList();
        for (Iterator itr = objects.iterator(); itr.hasNext(); ) {
            Object o = itr.next();
            // Showing removes from hidden and hiding adds to it; as with selection, only objects
            // whose state flipped are reported.
            if (visible ? hidden.remove(o) : hidden.add(o)) {
                changed.add(o);
            }
        }
        if (changed.size() > 0) {
            MapModelListener[] l = getListeners();
            for (int i = 0; i < l.length; i++) {
                l[i].visibilityStateChanged(changed, visible);
            }
        }
    }

    // ---- reference maps

    public boolean isReference(LinearObject map) {
        return referenceMaps.contains(map);
    }

    public void setReference(LinearObject map, boolean reference) {
        if (reference) {
            referenceMaps.add(map);
        } else {
            referenceMaps.remove(map);
        }
    }

    private void fireMapsAdded(Collection added) {
        if (added.size() > 0) {
            MapModelListener[] l = getListeners();
            for (int i = 0; i < l.length; i++) {
                l[i].mapsAdded(added);
            }
        }
    }

    // ---- MapModelListener: mirror the model listened to (source), for the maps held here

    public void mapsAdded(Collection newMaps) {
    }

    public void mapsRemoved(Collection removedMaps) {
    }

    public void mappedObjectsAdded(Collection newObjects) {
        MultiMap toAdd = new MultiHashMap();
        for (Iterator itr = newObjects.iterator(); itr.hasNext(); ) {
            LinearlyLocatedObject mo = (LinearlyLocatedObject) itr.next();
            // Skips objects on maps not held here and objects already held. Representations are
            // read from source, so this model must have been registered through
            // addMapModelListener of the firing model.
            if (!containsMap(mapOf(mo)) || containsMappedObject(mo)) {
                continue;
            }
            toAdd.addKey(mo);
            toAdd.putAll(mo, source.getObjectRepresentationsForMappedObject(mo));
        }
        if (toAdd.size() > 0) {
            // Goes through addMappedObjects, which also tells this model's own listeners about the
            // new objects.
            addMappedObjects(toAdd);
        }
    }

    public void mappedObjectsRemoved(Collection removedObjects) {
    }

    public void selectionStateChanged(Collection changedObjects, boolean isSelected) {
        // The change is narrowed to held objects and applied locally, which passes it on to this
        // model's own listeners.
        applySelection(held(changedObjects), isSelected);
    }

    public void selectionCleared() {
        // A cleared source clears this model's whole selection, held or not.
        applyClearSelection();
    }

    public void visibilityStateChanged(Collection changedObjects, boolean visible) {
        applyVisibility(held(changedObjects), visible);
    }

    /**
     *  The maps and mapped objects among objects that this model holds.
     */
    private Collection held(Collection objects) {
        Collection retval = new ArrayList();
        for (Iterator itr = objects.iterator(); itr.hasNext(); ) {
            Object o = itr.next();
            if (contains(o)) {
                retval.add(o);
            }
        }
        return retval;
    }

}

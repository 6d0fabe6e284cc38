/*
 * Exercises DefaultMapModel, NonTransitiveMapComparisonModel and DefaultActiveMapComparisonModel
 * through their public calls only. The first test pairs a global model with a frame model
 * restricted to map A. The frame listens to the global model, and a dynamic proxy records every
 * listener call as a string, so the test checks which events arrive and in what order. The other
 * two tests restrict correspondence rows to map sets, and activate and then clear comparisons,
 * taking a clone of the active pairs before the clear.
 */
package org.dorreto.cmtv.datamodel.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.*;

import org.dorreto.cmtv.datamodel.MapModelListener;
import org.dorreto.isys.objectmodel.*;
import org.dorreto.isys.objectmodel.impl.*;
import org.dorreto.util.*;
import org.junit.Test;

/** The map model and the comparison models the menus and frames rest on. */
public class MapAndComparisonModelsTest {

    /**
     * The three maps share the range 0 to 9 and differ only by name.
     */
    static final LinearObject A = new LinearObjectImpl("A", 0, 9), B = new LinearObjectImpl("B", 0, 9), C = new LinearObjectImpl("C", 0, 9);

    /**
     * Every object sits at position 1, so objects differ only by their map and label.
     */
    static LinearlyLocatedObject on(LinearObject map, String label) {
        return new LinearlyLocatedObjectImpl(label, new LinearPointPositionImpl(map, 1));
    }

    /** One representation per value; a frame's model (listening to the global one) mirrors objects added on its maps, forwards selection and visibility, and hears only of its own objects, only of changes. */
    @Test
    public void frameModelMirrorsAndForwardsToGlobalModel() {
        DefaultMapModel global = new DefaultMapModel(), frame = new DefaultMapModel();
        MultiMap reps = new MultiHashMap();
        // A gets two representations and B one; the next assertion expects A's in insertion order.
        reps.put(A, "A"); reps.put(A, "map A"); reps.put(B, "B");
        global.addMaps(reps);
        assertEquals(asList("A", "map A"), global.getObjectRepresentationsForMap(A));
        // The frame is limited to map A before it starts listening, so b1, which lies on B, is
        // never mirrored into it.
        frame.addContents(global, asList(A));
        global.addMapModelListener(frame);
        List events = new ArrayList();
        // Each call is logged as its method name plus its first one or two arguments;
        // selectionCleared has no arguments, so only its name is logged.
        frame.addMapModelListener((MapModelListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { MapModelListener.class },
            (p, m, a) -> events.add(m.getName() + (a == null ? "" : " " + a[0] + (a.length > 1 ? " " + a[1] : "")))));
        LinearlyLocatedObject a1 = on(A, "a1"), b1 = on(B, "b1");
        MultiMap objs = new MultiHashMap();
        objs.put(a1, "x"); objs.put(b1, "x");
        global.addMappedObjects(objs);
        assertEquals(asList(a1), frame.getAllMappedObjects());
        assertEquals(asList("x"), frame.getObjectRepresentationsForMappedObject(a1));
        // Compared as sets because the order of objects sharing representation "x" is not
        // asserted.
        assertEquals(new HashSet(asList(a1, b1)), new HashSet(global.getMapObjectsForObjectRepresentation("x")));
        // The selection reaches the global model for both objects, but the frame reports only a1,
        // the object on its own map.
        frame.setSelectionState(asList(a1, b1), true);
        assertTrue(global.isSelected(b1) && frame.isSelected(a1) && !frame.isSelected(b1));
        // a1 is already selected, so no event is expected; the log holds a single
        // selectionStateChanged entry.
        frame.setSelectionState(asList(a1), true);
        frame.setVisibilityState(asList(a1), false);
        assertFalse(global.isVisible(a1));
        frame.clearSelection();
        assertTrue(global.getSelectedObjects().isEmpty());
        assertEquals(asList("mappedObjectsAdded [a1]", "selectionStateChanged [a1] true", "visibilityStateChanged [a1] false",
                            "selectionCleared"), events);
    }

    /** Rows kept as given; restricted to maps, a row keeps its elements on them in the maps' order and needs two such maps. */
    @Test
    public void comparisonRestrictedToMaps() {
        LinearlyLocatedObject a1 = on(A, "a1"), b1 = on(B, "b1"), c1 = on(C, "c1"), b2 = on(B, "b2"), c2 = on(C, "c2");
        NonTransitiveMapComparisonModel m = new NonTransitiveMapComparisonModel("m");
        // b1 appears in the first two rows and c2 in the last two.
        m.addCorrespondences(new LinearlyLocatedObject[][] { { a1, b1, c1 }, { b1, c2 }, { b2, c2 } });
        // Maps are listed in order of first appearance across the rows.
        assertEquals(asList(A, B, C), m.getMapsCompared());
        // All three rows have elements on both B and C, and each row is reordered to follow the
        // requested maps, C then B.
        LinearlyLocatedObject[][] cb = m.getMapCorrespondencesForMaps(new LinearObject[] { C, B });
        assertEquals(3, cb.length);
        assertArrayEquals(new Object[] { c1, b1 }, cb[0]);
        LinearlyLocatedObject[][] ab = m.getMapCorrespondencesForMaps(new LinearObject[] { A, B });
        assertEquals(1, ab.length);
        assertArrayEquals(new Object[] { a1, b1 }, ab[0]);
        // A single map can never supply the two maps a row needs.
        assertEquals(0, m.getMapCorrespondencesForMaps(new LinearObject[] { A }).length);
    }

    /** Activation per map set (repeatable; maps become reference maps); a clone of the active pairs survives "Hide all" (clear). */
    @Test
    public void activeComparisonsCloneSurvivesClear() {
        DefaultActiveMapComparisonModel active = new DefaultActiveMapComparisonModel();
        NonTransitiveMapComparisonModel m = new NonTransitiveMapComparisonModel("m"), known = new NonTransitiveMapComparisonModel("k");
        // known is only added, never activated, yet getAllMapComparisons lists it at the end.
        active.addMapComparison(known);
        active.activateComparisonForMaps(m, asList(A, B));
        // Same pair in reverse order: stored as a set, it adds no second entry, so the clone later
        // holds two sets for m.
        active.activateComparisonForMaps(m, asList(B, A));
        active.activateComparisonForMaps(m, asList(B, C));
        // Activation marks maps as reference maps in the GlobalMapModel singleton, which is state
        // shared with other tests.
        assertTrue(GlobalMapModel.getInstance().isReference(C));
        assertEquals(asList(m), active.getMapComparisonsForMap(A));
        // Cloned before the clear, so the copy keeps {A,B} and {B,C}.
        MultiMap copy = (MultiMap) ((MultiHashMapHashSet) active.getActiveComparisons()).clone();
        active.clearActiveComparisons();
        assertTrue(active.getMapComparisonsForMap(B).isEmpty());
        assertEquals(2, copy.getAll(m).size());
        assertTrue(copy.getAll(m).contains(new HashSet(asList(A, B))));
        assertEquals(new HashSet(asList(known, m)), new HashSet(active.getAllMapComparisons()));
    }
}

/*
 * Checks that selection and visibility events fired by another client reach the viewer's shared
 * map model. Only objects on maps shown in a frame are affected. The viewer is started once, with
 * MAP-A1 in a frame and MAP-B2 only in the model, so both tests share its state. Each test puts
 * things back as it found them: deselect all, and showing again. Every event is fired on the event
 * thread through the Isys singleton. Mapped objects are found by their label and their map's name.
 */
package org.dorreto.cmtv.isys;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.util.*;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.objectmodel.impl.*;
import org.dorreto.isys.service.RetrieveAnnotatedLinearObjectService;
import org.dorreto.isys.system.*;
import org.dorreto.isys.system.event.*;
import org.junit.BeforeClass;
import org.junit.Test;

/** Host selection and visibility events reach the map frames. */
public class HostEventsTest {

    /**
     * A separate Client instance that is the source of every fired event. SessionTest reuses it.
     */
    static final Client OTHER = new Client() {};

    /** MAP-A1 shown in a frame, MAP-B2 only in the model. */
    @BeforeClass
    public static void startWithB2InModel() throws Exception {
        CompMapViewerWrapper w = start("MAP-A1");
        waitFor("a map frame", () -> frames().length == 1);
        RetrieveAnnotatedLinearObjectService r = (RetrieveAnnotatedLinearObjectService)
            Isys.getInstance().getService(RetrieveAnnotatedLinearObjectService.class);
        // MAP-B2 is handed to the wrapper as a retrieved map, so it joins the model without being
        // shown in a frame.
        List maps = new ArrayList(Collections.singleton(r.getAnnotatedLinearObject(new IdentifierImpl("MAP-B2"))));
        onEdt(() -> w.handleRetrievedMaps(maps, (Service) r, false));
    }

    /** A host selection selects the equivalent objects shown in frames (only those); deselection and "deselect all" clear it. */
    @Test
    public void selectionEventsReachTheFramesAndDeselectAllClears() throws Exception {
        // Both objects carry marker M07, but only LG1 is in a frame. This lets the test show that
        // the selection is limited to framed maps.
        Object a = mo("LG1", "M07"), b = mo("Chr1 physical", "M07");
        // The fired IsysObject carries nothing but a MarkerName, so matching must go through that
        // attribute.
        fire(new ItemSelectedEvent(OTHER, coll(io(new MarkerNameImpl("M07")))));
        assertTrue(model().isSelected(a));
        assertFalse("objects in no frame stay unselected", model().isSelected(b));
        fire(new ItemDeselectedEvent(OTHER, coll(io(new MarkerNameImpl("M07")))));
        assertFalse(model().isSelected(a));
        // The object is selected again so that "deselect all" has something to clear.
        fire(new ItemSelectedEvent(OTHER, coll(io(new MarkerNameImpl("M07")))));
        fire(new DeselectAllEvent(OTHER));
        assertEquals(0, model().getSelectedObjects().size());
    }

    /** Rule: hide/show events change visibility; an object is also found by its own IsysObject; unknown or null data change nothing. */
    @Test
    public void visibilityEventsAndOwnObjectsAndUnknownData() throws Exception {
        Object a = mo("LG1", "M03"), qtl = mo("LG1", "qPH1");
        fire(new ItemHiddenEvent(OTHER, coll(io(new MarkerNameImpl("M03")))));
        assertFalse(model().isVisible(a));
        fire(new ItemShownEvent(OTHER, coll(io(new MarkerNameImpl("M03")))));
        assertTrue(model().isVisible(a));
        Object rep = null;   // the QTL has no equivalence attribute: only its own IsysObject finds it
        // Keeps the last IsysObject among the QTL's representations.
        for (Object o : model().getObjectRepresentationsForMappedObject((LinearlyLocatedObject) qtl))
            if (o instanceof IsysObject) rep = o;
        fire(new ItemHiddenEvent(OTHER, coll(rep)));
        assertFalse(model().isVisible(qtl));
        fire(new ItemShownEvent(OTHER, coll(rep)));
        // A marker that matches nothing and a null collection must both be ignored. Since the QTL
        // was shown again, the hidden set ends up empty.
        fire(new ItemHiddenEvent(OTHER, coll(io(new MarkerNameImpl("NO-SUCH")))));
        fire(new ItemHiddenEvent(OTHER, null));
        assertEquals(0, model().getHiddenObjects().size());
    }

    static MapModel model() {
        return viewer().getMapModel();
    }

    static void fire(IsysEvent e) throws Exception {
        // The event is fired from the event thread, so the viewer's handlers change Swing state
        // there.
        onEdt(() -> Isys.getInstance().fireEvent(e));
    }

    static IsysObjectCollection coll(Object o) {
        // Wraps one object, which may itself be null, as a host object collection.
        return new DefaultIsysObjectCollection(Collections.singleton(o));
    }

    static IsysObject io(IsysAttribute... a) {
        return new DefaultIsysObject(a);
    }

    /**
     * Compares toString of each mapped object with the label, and toString of its linear object
     * with the map name. It fails with an AssertionError when nothing matches.
     */
    static Object mo(String map, String label) {
        for (Object o : model().getAllMappedObjects())
            if (label.equals(String.valueOf(o))
                && map.equals(String.valueOf(((LinearlyLocatedObject) o).getPositionOnLinearObject().getLinearObject())))
                return o;
        throw new AssertionError("no " + label + " on " + map);
    }
}

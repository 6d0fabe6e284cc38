/*
 * A class-level setup starts the viewer on MAP-A1 once and keeps the LG1 frame in a static field,
 * so both tests add tracks to the same frame. The first test calls the dynamic viewer service
 * directly. The second reaches it through the popup menu and the host's service and row pickers.
 * Tracks are found by component name in the frame's context-dependent container, and one helper
 * polls until a track's marks fit inside its panel.
 */
package org.dorreto.cmtv.isys;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.dorreto.cmtv.isys.HostEventsTest.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.util.Collections;

import javax.swing.*;

import org.dorreto.cmtv.MapInternalFrame;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.isys.objectmodel.impl.*;
import org.dorreto.isys.system.*;
import org.dorreto.isys.system.event.ItemSelectedEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/** "View data in context of map location" adds context tracks to map frames. */
public class ContextDataTest {

    static MapInternalFrame frame;

    @BeforeClass
    public static void startOnA1() throws Exception {
        start("MAP-A1");
        // The condition assigns frame as a side effect, so the field is set once the wait
        // succeeds.
        waitFor("a map frame", () -> (frame = frameFor("LG1")) != null);
    }

    /** The host runs the service on data placing a marker in a context: one track per context, none for unresolvable data or data without context; the partner's selection is synchronized. */
    @Test
    public void hostRunsTheServiceOnDataInContext() throws Exception {
        Client partner = new Client() {};
        // Data holding a marker coordinate and a context coordinate, each wrapped as a complex
        // dimension coordinate.
        IsysObject data = io(new ComplexDimensionCoordinateImpl(io(new MarkerNameImpl("M07"))),
                             new ComplexDimensionCoordinateImpl(io(new NameImpl("Expression atlas"))));
        fire(new ItemSelectedEvent(partner, coll(io(new MarkerNameImpl("M03")))));
        onEdt(() -> model().clearSelection());
        AbstractDynamicViewerService svc = (AbstractDynamicViewerService) ComponentStartTest.of(DynamicViewerService.class, GetDataForDataCallback.class).get(0);
        // Runs twice; the single track counted afterwards shows that a repeated run adds no
        // duplicate.
        for (int i = 0; i < 2; i++) {
            svc.setViewableData(coll(data));
            svc.setSyncPartner(partner);
            onEdt(() -> assertSame(CompMapViewerProvider.getInstance().getWrapper(), svc.execute()));
        }
        assertEquals(1, count("Expression atlas"));
        assertTrue(contextTrack("Expression atlas").getContainedData().contains(mo("LG1", "M07")));
        assertMarksInside("Expression atlas");
        assertTrue("the partner's selection reaches the viewer", model().isSelected(mo("LG1", "M03")));
        // An unknown marker cannot be placed, so no "Nowhere" track may appear.
        svc.setViewableData(coll(io(new ComplexDimensionCoordinateImpl(io(new MarkerNameImpl("NO-SUCH"))),
                                    new ComplexDimensionCoordinateImpl(io(new NameImpl("Nowhere"))))));
        onEdt(() -> svc.execute());
        assertEquals(0, count("Nowhere"));
        // The track count before running on data with a marker but no context.
        int tracks = frame.contextDependentContainer.getChildren().length; // data with no context left: no track
        svc.setViewableData(coll(io(new ComplexDimensionCoordinateImpl(io(new MarkerNameImpl("M08"))))));
        onEdt(() -> svc.execute());
        assertEquals(tracks, frame.contextDependentContainer.getChildren().length);
    }

    /** The callback: popup "Retrieve data from ISYS services for given data" on a selected marker, service and map picked, adds a track named by the map. */
    @Test
    public void retrievedDataForTheSelectionArriveAsContextTrack() throws Exception {
        // Leaves M07 as the only selected object, the input for the popup action.
        onEdt(() -> { model().clearSelection(); model().setSelectionState(Collections.singleton(mo("LG1", "M07")), true); });
        JPopupMenu popup = viewer().getPopupMenu(null);
        onEdt(() -> popup.show(frame, 20, 20));
        // The click is posted and the popup hidden first, since the action opens dialogs that
        // pickService and pickRow then answer.
        for (Component c : popup.getComponents())
            if (c instanceof JMenuItem && "Retrieve data from ISYS services for given data".equals(((JMenuItem) c).getText()))
                SwingUtilities.invokeLater(() -> { popup.setVisible(false); ((JMenuItem) c).doClick(0); });
        HostMenuItemsTest.pickService("sharing objects");
        HostMenuItemsTest.pickRow("LG 1");
        // The new track is named after the data set MAP-B1.
        waitFor("context track MAP-B1", () -> count("MAP-B1") == 1);
        assertTrue(contextTrack("MAP-B1").getContainedData().contains(mo("LG1", "M07")));
        assertMarksInside("MAP-B1");
    }

    /** The track's marks come to lie inside its panel without a resize. */
    static void assertMarksInside(String name) throws Exception {
        JComponent p = (JComponent) contextTrack(name).getComponent();
        // Passes only when the panel has at least one mark and every mark lies within its width;
        // an empty panel keeps the wait going.
        waitFor(name + " marks inside the track", () -> {
            for (Component mark : p.getComponents())
                if (mark.getX() < 0 || mark.getX() + mark.getWidth() > p.getWidth()) return false;
            return p.getComponentCount() > 0;
        });
    }

    static int count(String name) {
        int n = 0;
        for (LinearMapWidget c : frame.contextDependentContainer.getChildren())
            if (name.equals(c.getComponent().getName())) n++;
        return n;
    }

    /**
     * Throws instead of returning null, so a missing track fails with its name.
     */
    static LinearMapWidgetContainer contextTrack(String name) {
        for (LinearMapWidget c : frame.contextDependentContainer.getChildren())
            if (name.equals(c.getComponent().getName())) return (LinearMapWidgetContainer) c;
        throw new AssertionError("no context track " + name);
    }
}

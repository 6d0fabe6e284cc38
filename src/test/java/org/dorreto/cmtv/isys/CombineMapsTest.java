/*
 * Starts the viewer on three data sets and combines maps into the LG1 frame three times. Combining
 * only an unrelated map adds nothing. Adding "LG 1" adds one aggregate track of colour bands.
 * Asking for a graph goes through a modal threshold dialog. Helpers look maps up by their string
 * form and collect a widget's data as strings.
 */
package org.dorreto.cmtv.isys;

import static java.util.Arrays.asList;
import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.HashSet;

import javax.swing.*;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.impl.AggregateDynamicMappedObjectContainer;
import org.dorreto.isys.objectmodel.LinearObject;
import org.junit.Test;

/** Combining maps into a frame, as the aggregation wizard does (addMapDisplay, MapInternalFrameClient.combineMaps). */
public class CombineMapsTest {

    /** Maps combinable with the frame's map (LG 1, by name) join its distributions in one aggregate track, as colour bands or as a graph (threshold asked for); unrelated maps (LG2) are left out. */
    @Test
    public void combineMapsAddsAggregateTrack() throws Exception {
        CompMapViewerWrapper w = start("MAP-A1", "MAP-B1", "MAP-A2");
        waitFor("three frames", () -> frames().length == 3);
        MapModel global = w.getViewer().getMapModel();
        // A one-element array, because a lambda cannot assign a local variable.
        MapInternalFrameClient[] c = new MapInternalFrameClient[1];
        onEdt(() -> c[0] = w.addMapDisplay(map(global, "LG1")));
        // The frame's widget count before combining is the baseline for every later index.
        LinearMapWidget[] before = c[0].getMapInternalFrame().getMapPanel().getChildren();
        onEdt(() -> c[0].combineMaps(null, global, asList(map(global, "LG2")), false, false));
        // LG2 alone is not combinable with LG1, so no track is added.
        assertEquals(before.length, children(c[0]).length);

        onEdt(() -> c[0].combineMaps(null, global, asList(map(global, "LG 1"), map(global, "LG2")), false, false));
        // The new aggregate is appended right after the existing widgets.
        AggregateDynamicMappedObjectContainer agg = (AggregateDynamicMappedObjectContainer) children(c[0])[before.length];
        assertEquals("Aggregate of 2 maps", ((JComponent) agg.getContainer()).getName());
        assertEquals(1, agg.getChildren().length);
        assertEquals("AggregateColorDistributionWidget", agg.getChildren()[0].getClass().getSimpleName());
        assertEquals(new HashSet(asList("plant height LOD", "plant height LOD (C)")), labels(agg.getChildren()[0]));

        // Posted with invokeLater rather than run and waited on, because the threshold dialog is
        // modal and would block the call.
        SwingUtilities.invokeLater(() -> c[0].combineMaps(null, global, asList(map(global, "LG 1")), true, true));
        Window d = window("Distribution threshold for LG1");
        // The threshold goes into the third formatted field of the dialog.
        onEdt(() -> ((JFormattedTextField) all(d, JFormattedTextField.class).get(2)).setValue(new BigDecimal("2.5")));
        click(d, "OK");
        // Polls, since the track appears only after the dialog closes.
        waitFor("second aggregate", () -> children(c[0]).length == before.length + 2);
        LinearMapWidget graph = ((AggregateDynamicMappedObjectContainer) children(c[0])[before.length + 1]).getChildren()[0];
        assertEquals("AggregateDistributionWidget", graph.getClass().getSimpleName());
        assertEquals(labels(agg.getChildren()[0]), labels(graph)); // both peak above 2.5
    }

    static LinearMapWidget[] children(MapInternalFrameClient c) {
        return c.getMapInternalFrame().getMapPanel().getChildren();
    }

    static HashSet labels(LinearMapWidget w) {
        HashSet s = new HashSet();
        for (Object o : w.getData()) s.add(String.valueOf(o));
        return s;
    }

    static LinearObject map(MapModel m, String name) {
        for (Object o : m.getAllMaps()) if (String.valueOf(o).equals(name)) return (LinearObject) o;
        // Fails the test at once when no map's string form matches.
        throw new AssertionError("no map " + name);
    }
}

package org.dorreto.cmtv.isys;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.impl.AggregateDynamicMappedObjectContainer;
import org.dorreto.isys.objectmodel.LinearObject;
import org.junit.Test;

/** J29: combining maps into a frame, as the aggregation wizard calls it (MapInternalFrameClient.combineMaps). */
public class CombineMapsTest {

    /** J29: maps combinable with the frame's map (LG 1 by name) join its distributions in one aggregate track, as colour bands or as a graph (with the threshold asked for); unrelated maps (LG2) are left out. */
    @Test
    public void combineMapsAddsAggregateTrack() throws Exception {
        CompMapViewerWrapper w = start("MAP-A1", "MAP-B1", "MAP-A2");
        waitFor("three frames", () -> frames().length == 3);
        MapModel global = w.getViewer().getMapModel();
        MapInternalFrameClient[] c = new MapInternalFrameClient[1];
        onEdt(() -> c[0] = w.addMapDisplay(map(global, "LG1")));
        int before = c[0].getMapInternalFrame().getMapPanel().getChildren().length;

        onEdt(() -> c[0].combineMaps(null, global, Arrays.asList(map(global, "LG2")), false, false));
        assertEquals(before, c[0].getMapInternalFrame().getMapPanel().getChildren().length);

        onEdt(() -> c[0].combineMaps(null, global, Arrays.asList(map(global, "LG 1"), map(global, "LG2")), false, false));
        AggregateDynamicMappedObjectContainer agg = aggregate(c[0], before);
        assertEquals("Aggregate of 2 maps", ((javax.swing.JComponent) agg.getContainer()).getName());
        assertEquals(1, agg.getChildren().length);
        assertEquals("AggregateColorDistributionWidget", agg.getChildren()[0].getClass().getSimpleName());
        assertEquals(new HashSet(Arrays.asList("plant height LOD", "plant height LOD (C)")), labels(agg.getChildren()[0]));

        SwingUtilities.invokeLater(() -> c[0].combineMaps(null, global, Arrays.asList(map(global, "LG 1")), true, true));
        Window d = window("Distribution threshold for LG1");
        onEdt(() -> ((JFormattedTextField) all(d, JFormattedTextField.class).get(2)).setValue(new BigDecimal("2.5")));
        click(d, "OK");
        waitFor("second aggregate", () -> c[0].getMapInternalFrame().getMapPanel().getChildren().length == before + 2);
        agg = aggregate(c[0], before + 1);
        assertEquals("AggregateDistributionWidget", agg.getChildren()[0].getClass().getSimpleName());
        assertEquals(labels(aggregate(c[0], before).getChildren()[0]), labels(agg.getChildren()[0])); // both peak above 2.5
    }

    static AggregateDynamicMappedObjectContainer aggregate(MapInternalFrameClient c, int index) {
        return (AggregateDynamicMappedObjectContainer) c.getMapInternalFrame().getMapPanel().getChildren()[index];
    }

    static HashSet labels(LinearMapWidget w) {
        HashSet s = new HashSet();
        for (Object o : w.getData()) s.add(String.valueOf(o));
        return s;
    }

    static LinearObject map(MapModel m, String name) {
        for (Object o : m.getAllMaps()) if (String.valueOf(o).equals(name)) return (LinearObject) o;
        throw new AssertionError("no map " + name);
    }
}

package org.dorreto.cmtv;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.ServiceRegistry;
import org.dorreto.cmtv.services.Transformation;
import org.dorreto.cmtv.style.MapDisplayConfiguration;
import org.junit.BeforeClass;
import org.junit.Test;

/** J27, J28: the map frame of MAP-A1 (LG1): its tracks, mouse selection, popup menu and threshold filter. */
public class MapFrameTest {

    static MapInternalFrame frame;

    @BeforeClass
    public static void startViewer() throws Exception {
        start("MAP-A1");
        waitFor("the frame", () -> frames().length == 1);
        frame = frames()[0];
    }

    /** J27: the default style's tracks show bars and labels of the objects and a heat map of the LOD curve; a bin track bins the markers. */
    @Test
    public void tracksShowBarsLabelsHeatMapsAndBins() throws Exception {
        MapDisplayConfiguration original = frame.getConfig();
        assertEquals(14, widgets(frame, "BarWidget").size()); // 12 markers, a gene, a QTL
        assertTrue(data(widgets(frame, "LabelWidget")).containsAll(Arrays.asList("M07", "ADH1", "plant height LOD")));
        assertEquals(Arrays.asList("plant height LOD"), data(widgets(frame, "AggregateColorDistributionWidget")));
        ServiceRegistry sr = ServiceRegistry.getInstance();
        MapDisplayConfiguration cfg = new MapDisplayConfiguration(frame.getConfig());
        cfg.addMappedObjectContainerConfiguration(
            new LinearMapWidgetFactory[] { (LinearMapWidgetFactory) sr.getService("Create bin widgets of size 10", LinearMapWidgetFactory.class) },
            new Transformation[] { (Transformation) sr.getService("Genetic Markers", Transformation.class) },
            new Transformation[0], null, new Comparator[0]);
        onEdt(() -> frame.setConfig(cfg));
        List bins = widgets(frame, "BinWidget");
        assertEquals(12, bins.size()); // 0..120 by 10
        for (Object b : bins) {
            Number start = ((LinearMapWidget) b).getMinimumMapCoordinate();
            if (start.intValue() == 0) assertEquals(new HashSet(Arrays.asList("M01", "M02")), new HashSet(data(Arrays.asList(b))));
            if (start.intValue() == 40) assertEquals(new HashSet(Arrays.asList("M06", "ADH1", "qPH1")), new HashSet(data(Arrays.asList(b))));
        }
        onEdt(() -> frame.setConfig(original));
    }

    /** J27: click and rectangle drag (on a track and from the frame's background) select; the popup holds the viewer's and the host's items, and "Retrieve data from ISYS services for given data" adds context tracks. */
    @Test
    public void selectionAndPopupMenu() throws Exception {
        List bars = widgets(frame, "BarWidget");
        mouse(MouseEvent.MOUSE_PRESSED, at(bar(bars, "M07"), 0), 1);
        mouse(MouseEvent.MOUSE_RELEASED, at(bar(bars, "M07"), 0), 1);
        assertEquals(Arrays.asList("M07"), names(viewer().getMapModel().getSelectedObjects()));
        drag(at(bar(bars, "M02"), -3), at(bar(bars, "M04"), 3));
        assertEquals(new HashSet(Arrays.asList("M02", "M03", "M04")), new HashSet(names(viewer().getMapModel().getSelectedObjects())));
        Point bg = SwingUtilities.convertPoint(frame.tracksPanel, frame.tracksPanel.getWidth() - 2, 0, viewer().getMainFrame());
        drag(new Point(bg.x, at(bar(bars, "M07"), 0).y - 2), new Point(at(bar(bars, "M07"), 0).x - 8, at(bar(bars, "M08"), 0).y + 2));
        assertTrue(names(viewer().getMapModel().getSelectedObjects()).containsAll(Arrays.asList("M07", "M08")));
        assertFalse(viewer().getMapModel().getSelectedObjects().toString().contains("M04"));

        JPopupMenu popup = popup(at(bar(bars, "M07"), 0));
        List items = new ArrayList();
        for (Component c : popup.getComponents()) items.add(c instanceof javax.swing.JMenuItem ? ((javax.swing.JMenuItem) c).getText() : "-");
        assertTrue(items.containsAll(Arrays.asList("Select all objects of this map", "Filter distributions by threshold...", "Clear selection",
            "Retrieve data from ISYS services for given data", "View data in context of map location")));
        click(popup, "Retrieve data from ISYS services for given data");
        Window w = window("Select service implementations to execute");
        JList list = find(w, JList.class);
        onEdt(() -> list.setSelectedIndex(0));
        click(w, "OK");
        Window t = window("Listing of available maps");
        JTable table = find(t, JTable.class);
        assertEquals(2, table.getRowCount()); // LG 1 and Chr1 physical share M07
        onEdt(() -> table.setRowSelectionInterval(0, 1));
        click(t, "OK");
        waitFor("context tracks", () -> frame.contextDependentContainer.getChildren().length == 2);
    }

    /** J28: the popup's threshold dialog adds a heat-map track of the distributions passing the filter; the range limits the values tested; no threshold, no track. */
    @Test
    public void distributionThresholdFilter() throws Exception {
        MapDisplayConfiguration original = frame.getConfig();
        assertEquals(Arrays.asList("plant height LOD"), filterTrack(null, null, new BigDecimal("4")));
        assertEquals(Arrays.asList(), filterTrack(0, 40, new BigDecimal("1"))); // at most 0.56 in 0..40
        assertEquals(Arrays.asList("plant height LOD"), filterTrack(40, 60, new BigDecimal("1")));
        int tracks = frame.tracks.size();
        assertNull(filterTrack(null, null, null));
        assertEquals(tracks, frame.tracks.size());
        assertNotNull(ServiceRegistry.getInstance().getService("Include only distributions with a value  >= 1.0 between 40 and 60", MappedObjectInclusionRule.class));
        onEdt(() -> frame.setConfig(original));
    }

    /** Fills the threshold dialog; the labels of the new track's data, or null without a new track. */
    static List filterTrack(Integer min, Integer max, BigDecimal threshold) throws Exception {
        int tracks = frame.tracks.size();
        click(popup(at(bar(widgets(frame, "BarWidget"), "M01"), 0)), "Filter distributions by threshold...");
        Window d = window("Distribution threshold filter for LG1");
        List fields = all(d, JFormattedTextField.class);
        onEdt(() -> {
            ((JFormattedTextField) fields.get(0)).setValue(min);
            ((JFormattedTextField) fields.get(1)).setValue(max);
            ((JFormattedTextField) fields.get(2)).setValue(threshold);
        });
        click(d, "OK");
        waitFor("dialog closed", () -> !d.isShowing());
        onEdt(() -> {});
        if (frame.tracks.size() == tracks) return null;
        List leaves = new ArrayList();
        collect((LinearMapWidgetContainer) frame.tracks.get(frame.tracks.size() - 1), leaves);
        return data(leaves);
    }

    static void collect(LinearMapWidgetContainer c, List out) {
        for (LinearMapWidget w : c.getChildren())
            if (w instanceof LinearMapWidgetContainer) collect((LinearMapWidgetContainer) w, out); else out.add(w);
    }

    static List widgets(MapInternalFrame f, String simpleClassName) {
        List l = new ArrayList();
        for (Object w : f.leafWidgets()) if (w.getClass().getSimpleName().equals(simpleClassName)) l.add(w);
        return l;
    }

    static LinearMapWidget bar(List bars, String label) {
        for (Object b : bars) if (data(Arrays.asList(b)).equals(Arrays.asList(label))) return (LinearMapWidget) b;
        throw new AssertionError("no widget for " + label);
    }

    static List data(List widgets) {
        List l = new ArrayList();
        for (Object w : widgets) l.addAll(names(((LinearMapWidget) w).getData()));
        return l;
    }

    static List names(java.util.Collection c) {
        List l = new ArrayList();
        for (Object o : c) l.add(String.valueOf(o));
        return l;
    }

    /** The centre of the widget, shifted by d both ways, in the main frame's coordinates. */
    static Point at(LinearMapWidget w, int d) throws Exception {
        onEdt(frame::validate);
        Component c = w.getComponent();
        return SwingUtilities.convertPoint(c, c.getWidth() / 2 + d, c.getHeight() / 2 + d, viewer().getMainFrame());
    }

    /** Posts a mouse event to the main window, which routes it as it routes the user's. */
    static void mouse(int id, Point p, int button) throws Exception {
        JFrame mf = viewer().getMainFrame();
        int mask = id == MouseEvent.MOUSE_RELEASED ? 0 : button == 1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        onEdt(() -> mf.dispatchEvent(new MouseEvent(mf, id, System.currentTimeMillis(), mask, p.x, p.y, 1, button == 3, button)));
    }

    static void drag(Point from, Point to) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, from, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, new Point((from.x + to.x) / 2, (from.y + to.y) / 2), 1);
        mouse(MouseEvent.MOUSE_DRAGGED, to, 1);
        mouse(MouseEvent.MOUSE_RELEASED, to, 1);
    }

    static JPopupMenu popup(Point p) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, p, 3);
        JPopupMenu popup = viewer().getPopupMenu(null);
        waitFor("popup", popup::isShowing);
        return popup;
    }
}

package org.dorreto.cmtv;

import static java.util.Arrays.asList;
import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.util.*;
import java.util.List;

import javax.swing.*;

import org.dorreto.cmtv.rendering.*;
import org.dorreto.cmtv.services.*;
import org.dorreto.cmtv.style.MapDisplayConfiguration;
import org.junit.*;
import org.junit.Test;

/** The frame of MAP-A1 (LG1): its tracks, mouse selection, popup menu and threshold filter. */
public class MapFrameTest {

    static MapInternalFrame frame;

    @BeforeClass
    public static void startViewer() throws Exception {
        start("MAP-A1");
        waitFor("the frame", () -> frames().length == 1);
        frame = frames()[0];
    }

    /** The default style shows bars and labels of the objects, a heat map of the LOD curve; a bin track bins the markers. */
    @Test
    public void tracksShowBarsLabelsHeatMapsAndBins() throws Exception {
        MapDisplayConfiguration original = frame.getConfig();
        assertEquals(14, widgets("BarWidget").size()); // 12 markers, a gene, a QTL
        assertTrue(labels(widgets("LabelWidget")).containsAll(asList("M07", "ADH1", "plant height LOD")));
        assertEquals(asList("plant height LOD"), labels(widgets("AggregateColorDistributionWidget")));
        LinearMapWidget heat = (LinearMapWidget) widgets("AggregateColorDistributionWidget").get(0);
        int[] red = new int[3];
        onEdt(() -> { // the LOD rises from 1.52 at 45 cM to 3.38 at 50: each pixel between gets its own colour
            Component c = heat.getComponent();
            BufferedImage img = paint(c, c.getWidth(), c.getHeight());
            for (int i = 0; i < 3; i++)
                red[i] = new Color(img.getRGB(c.getWidth() / 2, heat.getMapCoordinateConverter().getPixelForMapCoordinate(heat.getMap(), 45 + 2.5 * i, heat))).getRed();
        });
        assertTrue(Arrays.toString(red), red[0] < red[1] && red[1] < red[2]);
        // a bar whose interval is given end first is filled as well
        LinearMapWidgetContainer track = ((LinearMapWidget) widgets("BarWidget").get(0)).getParent();
        LinearMapWidget reversed = new org.dorreto.cmtv.rendering.impl.BarWidget(new org.dorreto.isys.objectmodel.impl.LinearlyLocatedObjectImpl("rev",
            new org.dorreto.isys.objectmodel.impl.LinearIntervalPositionImpl(frame.getPrimaryMap(), 60, 40)), false);
        onEdt(() -> {
            track.addLinearMapWidget(reversed);
            frame.validate();
            Component c = reversed.getComponent();
            BufferedImage img = paint(c, c.getWidth(), c.getHeight());
            red[0] = img.getRGB(c.getWidth() / 2, c.getHeight() / 2);
            track.removeLinearMapWidget(reversed);
        });
        assertEquals(Color.red.getRGB(), red[0]);
        ServiceRegistry sr = ServiceRegistry.getInstance();
        MapDisplayConfiguration cfg = new MapDisplayConfiguration(original);
        cfg.addMappedObjectContainerConfiguration(
            new LinearMapWidgetFactory[] { (LinearMapWidgetFactory) sr.getService("Create bin widgets of size 10", LinearMapWidgetFactory.class) },
            new Transformation[] { (Transformation) sr.getService("Genetic Markers", Transformation.class) }, new Transformation[0], null, new Comparator[0]);
        onEdt(() -> frame.setConfig(cfg));
        List bins = widgets("BinWidget");
        assertEquals(12, bins.size()); // 0..120 by 10
        bins.removeIf(b -> ((LinearMapWidget) b).getMinimumMapCoordinate().intValue() != 0);
        assertEquals(new HashSet(asList("M01", "M02")), new HashSet(labels(bins)));
        // stripes count only the objects still in the bin; an emptied bin still paints
        LinearMapWidget bin = (LinearMapWidget) bins.get(0);
        Object[] data = bin.getData().toArray();
        List<Integer> colours = new ArrayList<>();
        onEdt(() -> {
            bin.setProperty("color", data[0], "green");
            bin.setProperty("color", data[1], "blue");
            ((org.dorreto.cmtv.datamodel.DynamicMappedObjectContainer) bin).removeMappedObjects(asList(data[1]));
            BufferedImage img = paint(bin.getComponent(), 1000, 20);
            for (int x = 0; x < 1000; x++) colours.add(img.getRGB(x, 10));
            ((org.dorreto.cmtv.datamodel.DynamicMappedObjectContainer) bin).removeMappedObjects(asList(data[0]));
            paint(bin.getComponent(), 1000, 20);
        });
        assertTrue(colours.contains(Color.green.getRGB()) && !colours.contains(Color.blue.getRGB()));
        onEdt(() -> frame.setConfig(original));
    }

    /** Click and rectangle drag (on a track or from the background) select; the popup's items (their retrieval path: ContextDataTest). */
    @Test
    public void selectionAndPopupMenu() throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, at("M07", 0), 1);
        mouse(MouseEvent.MOUSE_RELEASED, at("M07", 0), 1);
        assertEquals(asList("M07"), labels(viewer().getMapModel().getSelectedObjects()));
        drag(at("M02", -3), at("M04", 3));
        assertEquals(new HashSet(asList("M02", "M03", "M04")), new HashSet(labels(viewer().getMapModel().getSelectedObjects())));
        Point bg = SwingUtilities.convertPoint(frame.tracksPanel, frame.tracksPanel.getWidth() - 2, 0, viewer().getMainFrame());
        drag(new Point(bg.x, at("M07", -2).y), new Point(at("M07", -8).x, at("M08", 2).y));
        List selected = labels(viewer().getMapModel().getSelectedObjects());
        assertTrue(selected.containsAll(asList("M07", "M08")) && !selected.contains("M04"));

        JPopupMenu popup = popup();
        List items = new ArrayList();
        for (Component c : popup.getComponents()) items.add(c instanceof JMenuItem ? ((JMenuItem) c).getText() : "");
        assertTrue(items.containsAll(asList("Select all objects of this map", "Filter distributions by threshold...", "Clear selection",
            "Retrieve data from ISYS services for given data", "View data in context of map location")));
        onEdt(() -> popup.setVisible(false));
    }

    /** The popup's threshold dialog registers its filter and adds a heat-map track of the distributions passing it; no threshold, no track. */
    @Test
    public void distributionThresholdFilter() throws Exception {
        MapDisplayConfiguration original = frame.getConfig();
        assertEquals(asList("plant height LOD"), filterTrack(null, null, "4"));
        assertEquals(asList(), filterTrack("0", "40", "1")); // at most 0.56 in 0..40
        assertEquals(asList("plant height LOD"), filterTrack("55.5", "150", "2.5")); // 3.38 at 60
        assertNull(filterTrack(null, null, "x"));
        assertNotNull(ServiceRegistry.getInstance().getService("Include only distributions with a value  >= 4.0 between null and null", MappedObjectInclusionRule.class));
        assertNotNull(ServiceRegistry.getInstance().getService("Include only distributions with a value  >= 2.5 between 55.5 and 150.0", MappedObjectInclusionRule.class));
        onEdt(() -> frame.setConfig(original));
    }

    /** Types into the threshold dialog's fields key by key (null leaves one empty); the labels in the new track, or null without one. */
    static List filterTrack(String min, String max, String threshold) throws Exception {
        int tracks = frame.tracks.size();
        click(popup(), "Filter distributions by threshold...");
        Window d = window("Distribution threshold filter for LG1");
        List fields = all(d, JFormattedTextField.class);
        String[] typed = { min, max, threshold };
        onEdt(() -> {
            for (int i = 0; i < 3; i++) {
                JFormattedTextField f = (JFormattedTextField) fields.get(i);
                f.setValue(null);
                for (char ch : (typed[i] == null ? "" : typed[i]).toCharArray())
                    f.replaceSelection(String.valueOf(ch));
                try {
                    f.commitEdit(); // as leaving the field does
                } catch (java.text.ParseException e) { /* a non-number is not taken */ }
            }
        });
        click(d, "OK");
        waitFor("dialog closed", () -> !d.isShowing());
        onEdt(() -> {});
        if (frame.tracks.size() == tracks) return null;
        return leaves((LinearMapWidgetContainer) frame.tracks.get(tracks));
    }

    /** The component painted into a w by h image. */
    static BufferedImage paint(Component c, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        c.paint(img.getGraphics());
        return img;
    }

    static List leaves(LinearMapWidgetContainer c) {
        List l = new ArrayList();
        for (LinearMapWidget w : c.getChildren()) l.addAll(w instanceof LinearMapWidgetContainer ? leaves((LinearMapWidgetContainer) w) : labels(asList(w)));
        return l;
    }

    static List widgets(String simpleClassName) {
        List l = new ArrayList(frame.leafWidgets());
        l.removeIf(w -> !w.getClass().getSimpleName().equals(simpleClassName));
        return l;
    }

    static List labels(Collection c) {
        List l = new ArrayList();
        for (Object o : c) if (o instanceof LinearMapWidget) l.addAll(labels(((LinearMapWidget) o).getData())); else l.add(String.valueOf(o));
        return l;
    }

    /** The centre of the label's bar, shifted by d, in the main frame. */
    static Point at(String label, int d) throws Exception {
        onEdt(frame::validate);
        for (Object b : widgets("BarWidget"))
            if (labels(asList(b)).equals(asList(label))) {
                Component c = ((LinearMapWidget) b).getComponent();
                return SwingUtilities.convertPoint(c, c.getWidth() / 2 + d, c.getHeight() / 2 + d, viewer().getMainFrame());
            }
        throw new AssertionError("no bar " + label);
    }

    /** Posts a mouse event to the main window, which routes it as the user's. */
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

    static JPopupMenu popup() throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, at("M01", 0), 3);
        JPopupMenu popup = viewer().getPopupMenu(null);
        waitFor("popup", popup::isShowing);
        return popup;
    }
}

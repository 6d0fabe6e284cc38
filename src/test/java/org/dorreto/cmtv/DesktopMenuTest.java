/*
 * The tests share one viewer with two map frames, MAP-A1 (LG1) and MAP-B1 (LG 1), started once,
 * and the MapModel m that holds selection and hidden objects. Each test sets the state it needs
 * first, clearing the selection or hiding nothing, and restores what other tests rely on: the
 * filter test shows every object again and the tiling test puts the main frame back to its size.
 * Helpers gather the data of every widget, the bounds of every frame, and a mapped object by its
 * label and map name.
 */
package org.dorreto.cmtv;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.*;

import javax.swing.JInternalFrame;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Printing, the Edit menu, tiling and the Filter menu on a desktop of two maps. */
public class DesktopMenuTest {

    /**
     * Set once in startViewer and read by every test and by obj.
     */
    static MapModel m;

    @BeforeClass
    public static void startViewer() throws Exception {
        start("MAP-A1", "MAP-B1");
        waitFor("two map frames", () -> frames().length == 2);
        m = viewer().getMapModel();
    }

    /** MainFrame prints the desktop scaled into the page's imageable area, on page 0 only. */
    @Test
    public void printDrawsTheDesktopOnOnePage() throws Exception {
        // Image and paper are both 600 by 800, so a pixel of the image is a point of the page.
        BufferedImage img = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        PageFormat pf = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(600, 800);
        // The imageable area spans x 50 to 350 and y 60 to 260.
        paper.setImageableArea(50, 60, 300, 200);
        pf.setPaper(paper);
        int[] rc = new int[2];
        onEdt(() -> {
            // Page 1 is printed first, only for its return code; the white fill that follows
            // erases anything it drew, so the pixel check below sees page 0 alone.
            rc[1] = viewer().getMainFrame().print(img.createGraphics(), pf, 1);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.white);
            g.fillRect(0, 0, 600, 800);
            rc[0] = viewer().getMainFrame().print(g, pf, 0);
        });
        assertEquals(Printable.PAGE_EXISTS, rc[0]);
        assertEquals(Printable.NO_SUCH_PAGE, rc[1]);
        // One pixel wider and taller than the imageable area, so a stroke on its right or bottom
        // edge still counts as inside.
        Rectangle area = new Rectangle(50, 60, 301, 201);
        int inside = 0;
        for (int x = 0; x < 600; x++)
            for (int y = 0; y < 800; y++)
                if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    assertTrue("drawn outside the page area at " + x + "," + y, area.contains(x, y));
                    inside++;
                }
        // More than 1000 drawn pixels shows the desktop was really drawn, not just a border.
        assertTrue(inside > 1000);
    }

    /** "Select all objects on desktop" selects the data of every widget, and so every selectable widget. */
    @Test
    public void selectAllSelectsEveryShownObject() throws Exception {
        // Cleared first, since earlier tests may have left objects selected in the shared model.
        onEdt(() -> m.clearSelection());
        clickMenu("Edit", "Select all objects on desktop");
        waitFor("selection", () -> !m.getSelectedObjects().isEmpty());
        // Compared as sets, so neither order nor duplicates across widgets matter.
        assertEquals(widgetData(), new HashSet(m.getSelectedObjects()));
        for (Object w : viewer().getDataWidgetModel().getAllWidgets())
            assertTrue(((LinearMapWidget) w).isSelected());
    }

    /** "Invert desktop selection" deselects the selected objects and selects all others shown. */
    @Test
    public void invertSwapsSelectedAndUnselected() throws Exception {
        Object m07 = obj("M07", "LG1");
        onEdt(() -> { m.clearSelection(); m.setSelectionState(Collections.singleton(m07), true); });
        clickMenu("Edit", "Invert desktop selection");
        waitFor("inverted", () -> !m.isSelected(m07));
        // After inverting, everything shown but M07 should be selected.
        Set expected = widgetData();
        expected.remove(m07);
        assertEquals(expected, new HashSet(m.getSelectedObjects()));
    }

    /** "Tile desktop" restores iconified frames and lays all frames out in equal, non-overlapping cells, in rows when narrow. */
    @Test
    public void tileLaysFramesOutInColumnsAndRows() throws Exception {
        MapInternalFrame[] f = frames();
        // An iconified frame and an odd size for the other make the tiling restore and move both
        // frames.
        onEdt(() -> { try { f[0].setIcon(true); } catch (Exception e) { throw new RuntimeException(e); }
            f[1].setBounds(33, 44, 55, 66); });
        clickMenu("View", "Tile desktop");
        // Restoring the iconified frame is the first sign the tiling ran.
        waitFor("tiled", () -> !f[0].isIcon());
        int w = viewer().getDesktop().getWidth(), h = viewer().getDesktop().getHeight();
        // Two side-by-side cells of half the desktop width and full height; for a 1000-pixel-wide
        // desktop, (0,0,500,h) and (500,0,500,h), with w / 2 rounding down on an odd width.
        assertEquals(new HashSet(Arrays.asList(new Rectangle(0, 0, w / 2, h), new Rectangle(w / 2, 0, w / 2, h))), bounds());
        java.awt.Dimension size = viewer().getMainFrame().getSize();
        // Shrinking the main frame to 600 wide leaves a desktop under 500 pixels, narrow enough
        // for tiling to stack rows.
        onEdt(() -> { viewer().getMainFrame().setSize(600, size.height); viewer().getMainFrame().validate(); });
        clickMenu("View", "Tile desktop");
        int w2 = viewer().getDesktop().getWidth();
        assertTrue(w2 < 500);
        // A frame as wide as the whole desktop means the frames now lie in one column.
        waitFor("one column", () -> f[0].getWidth() == w2);
        assertEquals(new HashSet(Arrays.asList(new Rectangle(0, 0, w2, h / 2), new Rectangle(0, h / 2, w2, h / 2))), bounds());
        // Puts the main frame back so later tests see the size they started with.
        onEdt(() -> { viewer().getMainFrame().setSize(size); viewer().getMainFrame().validate(); });
    }

    /** Filter menu hides the selected mapped objects (not maps), hides the unselected ones, and shows all again. */
    @Test
    public void filterHidesAndShowsMappedObjects() throws Exception {
        Set sel = new HashSet(Arrays.asList(obj("M07", "LG1"), obj("M01", "LG 1")));
        Object lg1 = frames()[0].getPrimaryMap();
        // The map LG1 is selected as well; the hidden set must still be just the two objects, as
        // the Filter menu acts on mapped objects only.
        onEdt(() -> { m.clearSelection(); m.setSelectionState(sel, true); m.setSelectionState(Collections.singleton(lg1), true); });
        clickMenu("Filter", "Hide all selected mapped objects");
        waitFor("hidden", () -> !m.getHiddenObjects().isEmpty());
        assertEquals(sel, new HashSet(m.getHiddenObjects()));
        assertVisible(o -> !sel.contains(o));
        clickMenu("Filter", "Show all hidden mapped objects");
        waitFor("shown", () -> m.getHiddenObjects().isEmpty());
        assertVisible(o -> true);
        clickMenu("Filter", "Hide all unselected mapped objects");
        waitFor("hidden", () -> !m.getHiddenObjects().isEmpty());
        // Every mapped object but the two selected ones should be hidden.
        Set unselected = new HashSet(m.getAllMappedObjects());
        unselected.removeAll(sel);
        assertEquals(unselected, new HashSet(m.getHiddenObjects()));
        assertVisible(o -> sel.contains(o));
        clickMenu("Filter", "Show all hidden mapped objects");
        waitFor("shown", () -> m.getHiddenObjects().isEmpty());
        assertVisible(o -> true);
    }

    /**
     * For each widget, its visibility must equal the predicate applied to its first data object;
     * the widget's data is shown in the failure message.
     */
    private static void assertVisible(java.util.function.Predicate<Object> shown) {
        for (Object o : viewer().getDataWidgetModel().getAllWidgets()) {
            LinearMapWidget w = (LinearMapWidget) o;
            assertEquals(w.getData().toString(), shown.test(w.getData().iterator().next()), w.isVisible());
        }
    }

    /**
     * Collected into a set so the check ignores the order of frames.
     */
    private static Set bounds() {
        Set r = new HashSet();
        for (JInternalFrame f : frames())
            r.add(f.getBounds());
        return r;
    }

    /**
     * The union of the data of all widgets, that is every object shown on the desktop.
     */
    private static Set widgetData() {
        Set r = new HashSet();
        for (Object w : viewer().getDataWidgetModel().getAllWidgets())
            r.addAll(((LinearMapWidget) w).getData());
        return r;
    }

    /**
     * Finds the mapped object with this label on the map of this name; every mapped object is cast
     * to LinearlyLocatedObject, and no match fails with the label.
     */
    private static Object obj(String label, String map) {
        for (Object o : m.getAllMappedObjects())
            if (o.toString().equals(label) && String.valueOf(((LinearlyLocatedObject) o).getPositionOnLinearObject().getLinearObject()).equals(map))
                return o;
        throw new AssertionError(label);
    }
}

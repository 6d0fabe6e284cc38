/*
 * The tests share one viewer with four map frames, started once, so the comparison models and
 * active comparisons one test leaves behind carry over to the next. Tests therefore count new
 * comparisons from a size read at their start, and some first hide all comparisons. selectMaps
 * drives the map list table, message clicks a menu item and returns the text of the box it raises,
 * and active views the active comparisons as a MultiMap keyed by comparison model, whose values
 * are sets of compared maps like lg1Pair.
 */
package org.dorreto.cmtv;

import static java.util.Arrays.asList;
import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.util.*;

import javax.swing.*;

import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.isys.service.DetermineCorrespondences;
import org.dorreto.isys.system.*;
import org.dorreto.util.MultiMap;
import org.junit.*;

/** The Map comparison menu, on LG1, LG2 (MAP-A*), LG 1 and Chr1 physical (MAP-B*). */
public class ComparisonMenuTest {

    /**
     * Menu and item texts, shared by clickMenu and message.
     */
    static final String MENU = "Map comparison", GENERATE = "Generate map comparison for selected maps", FIND = "Find maps comparable to selected maps";

    @BeforeClass
    public static void startViewer() throws Exception {
        start("MAP-A1", "MAP-A2", "MAP-B1", "MAP-B2");
        waitFor("four frames", () -> frames().length == 4);
    }

    /** Generate compares the selected maps with the selected service, activates it for the selected frames (links drawn); too few maps, no correspondences: a message. */
    @Test
    public void generateComparisonForSelectedMaps() throws Exception {
        CompMapViewer v = viewer();
        // Taken before the click because earlier tests may have added comparisons to the shared
        // viewer.
        int before = v.getMapComparisonModels().size();
        selectMaps("LG1");
        // A single selected map is refused with a message rather than a comparison.
        assertTrue(message(GENERATE).startsWith("At least two maps"));
        selectMaps("LG1", "LG2");
        // The text names the current correspondence service, so it follows whatever service is
        // selected.
        assertEquals("No correspondences found between given maps, using " + v.selectedCorrespondenceSvc.getDisplayName(), message(GENERATE));
        selectMaps("LG1", "LG 1");
        // Selects exactly the frames titled LG1 and LG 1; setSelected can be vetoed with a checked
        // exception, which is ignored here.
        onEdt(() -> { for (MapInternalFrame f : frames()) try { f.setSelected(asList("LG1", "LG 1").contains(f.getTitle())); } catch (Exception e) { } });
        clickMenu(MENU, GENERATE);
        waitFor("a new comparison", () -> v.getMapComparisonModels().size() == before + 1);
        // Copying to a list in iteration order and taking index before picks the model just added,
        // which relies on the models iterating in the order they were added.
        MapComparisonModel mcm = (MapComparisonModel) new ArrayList(v.getMapComparisonModels()).get(before);
        assertTrue(mcm.toString().startsWith(v.selectedCorrespondenceSvc.getDisplayName()));
        assertEquals(10, mcm.getMapCorrespondences().length); // nine shared markers, and the alignment with its other end
        // The active comparisons map this model to the set of the two maps, so it was activated
        // for those maps.
        assertTrue(active(v).getAll(mcm).contains(lg1Pair()));
        // Drawn links show up as segments computed by the main frame's link layer.
        waitFor("links between the frames", () -> !v.getMainFrame().linkLayer.computeSegments().isEmpty());
    }

    /** View all activates the known comparisons for two or more selected maps (links drawn); Hide all drops them (no links). */
    @Test
    public void viewAllAndHideAllComparisons() throws Exception {
        CompMapViewer v = viewer();
        // Hiding first means whatever becomes active next comes from "View all" alone.
        clickMenu(MENU, "Hide all map comparisons");
        waitFor("none active", () -> active(v).isEmpty());
        selectMaps("LG 1");
        clickMenu(MENU, "View all comparisons between selected maps");
        onEdt(() -> {});
        // With only one map selected, "View all" activates nothing.
        assertTrue(active(v).isEmpty());
        selectMaps("LG1", "LG 1");
        clickMenu(MENU, "View all comparisons between selected maps");
        waitFor("the alignments' comparison active for LG1 and LG 1", () -> active(v).values().contains(lg1Pair()));
        waitFor("links", () -> !v.getMainFrame().linkLayer.computeSegments().isEmpty());
        clickMenu(MENU, "Hide all map comparisons");
        waitFor("no links", () -> v.getMainFrame().linkLayer.computeSegments().isEmpty());
    }

    /** Find compares the selected map with every other one, adds those comparable, activates the best match. */
    @Test
    public void findComparableMapsActivatesBestMatch() throws Exception {
        CompMapViewer v = viewer();
        // No names clears the selection; selectMaps then asserts that zero maps are selected.
        selectMaps();
        assertEquals("No maps selected", message(FIND));
        selectMaps("LG2");
        assertEquals("No comparable maps found", message(FIND));
        clickMenu(MENU, "Hide all map comparisons");
        int before = v.getMapComparisonModels().size();
        selectMaps("LG1");
        // LG1 is comparable with both MAP-B maps, but only one comparison becomes active.
        assertEquals("Found 2 comparable maps, will display only the best match", message(FIND));
        waitFor("two comparisons added", () -> v.getMapComparisonModels().size() == before + 2);
        // One key means one comparison model is active, the best match.
        assertEquals(1, active(v).keySet().size());
        MapComparisonModel best = (MapComparisonModel) active(v).keySet().iterator().next();
        assertEquals(10, best.getMapCorrespondences().length); // LG 1, not Chr1 physical (5)
        assertEquals(lg1Pair(), new HashSet(best.getMapsCompared()));
    }

    /** Set correspondence algorithm lists the host's services; the one chosen is used by Generate. */
    @Test
    public void setCorrespondenceAlgorithm() throws Exception {
        CompMapViewer v = viewer();
        // The shared viewer's service is kept and restored in finally so other tests keep using
        // it.
        DetermineCorrespondences original = v.selectedCorrespondenceSvc;
        SameLabel svc = new SameLabel();
        // Registering a provider offering SameLabel makes it appear among the host's services in
        // the algorithm dialog; the provider has no interface implementations.
        Isys.getInstance().registerServiceProvider(new ServiceProvider() {
                public Service[] getServices() { return new Service[] { svc }; }
                public Object[] getInterfaceImplementations() { return new Object[0]; }
            });
        try {
            clickMenu(MENU, "Set correspondence algorithm");
            Window w = window("Select correspondence algorithm");
            JList list = find(w, JList.class);
            // The first entry is the current service, marked with the suffix " (current)".
            assertEquals(original.getDisplayName() + " (current)", list.getModel().getElementAt(0));
            // false keeps the list from scrolling to the selected entry.
            onEdt(() -> list.setSelectedValue("Same label", false));
            click(w, "OK");
            waitFor("test service selected", () -> v.selectedCorrespondenceSvc == svc);
            int before = v.getMapComparisonModels().size();
            selectMaps("LG1", "Chr1 physical");
            clickMenu(MENU, GENERATE);
            waitFor("a new comparison", () -> v.getMapComparisonModels().size() == before + 1);
            MapComparisonModel mcm = (MapComparisonModel) new ArrayList(v.getMapComparisonModels()).get(before);
            // called proves Generate went through this service, and the comparison's name starts
            // with its display name.
            assertTrue(svc.called && mcm.toString().startsWith("Same label"));
            assertEquals(5, mcm.getMapCorrespondences().length); // ADH1 M04 M06 M07 M09
        } finally {
            // Restored even when an assertion fails, since later tests read the selected service.
            v.selectedCorrespondenceSvc = original;
        }
    }

    /** Pairs equal labels of the two sets. */
    static class SameLabel extends AbstractService implements DetermineCorrespondences {
        /**
         * Set by determineCorrespondences so the test can tell the service was really called.
         */
        boolean called;
        SameLabel() { super(null, "Same label", "Same label"); }
        public Class[] getValidInputTypes() { return new Class[] { String.class }; }
        /**
         * For each element of the first set found (by equals) in the second, one row holding that
         * element; for example first {M04, M05} and second {M04} give the single row {M04}. Only
         * the first two sets are read, and a duplicate in the first set gives a duplicate row.
         */
        public Object[][] determineCorrespondences(Object[][] sets) {
            called = true;
            List rows = new ArrayList();
            for (Object o : sets[0])
                if (asList(sets[1]).contains(o)) rows.add(new Object[] { o });
            // Passing an empty Object[][] makes toArray return a two-dimensional array, one row
            // per list entry.
            return (Object[][]) rows.toArray(new Object[0][]);
        }
    }

    /**
     * A set, so it equals the compared maps whatever their order.
     */
    static Set lg1Pair() {
        return new HashSet(asList(frameFor("LG1").getPrimaryMap(), frameFor("LG 1").getPrimaryMap()));
    }

    /**
     * The active comparisons cast to MultiMap, so getAll gives every map set a model is active
     * for.
     */
    static MultiMap active(CompMapViewer v) {
        return (MultiMap) v.getActiveMapComparisonModel().getActiveComparisons();
    }

    /** Selects the maps' rows in the map list (so in the model). */
    static void selectMaps(String... names) throws Exception {
        MapListTable t = viewer().getMainFrame().mapListTable;
        onEdt(() -> {
            t.clearSelection();
            // A map matches a name when its string form equals it, and row i is taken to show
            // t.maps.get(i).
            for (int i = 0; i < t.maps.size(); i++)
                if (asList(names).contains(String.valueOf(t.maps.get(i)))) t.addRowSelectionInterval(i, i);
        });
        // Confirms the table selection reached the map model; a name matching no row leaves the
        // count short and fails here.
        assertEquals(names.length, viewer().getMapModel().getSelectedMaps().size());
    }

    /** Clicks the menu item, reads and closes the message box it shows. */
    static String message(String item) throws Exception {
        clickMenu(MENU, item);
        Window w = window("Message");
        // The option pane's message object is turned into its string form.
        String msg = String.valueOf(find(w, JOptionPane.class).getMessage());
        click(w, "OK");
        // Waits until the box is gone so a later call does not find this one still showing.
        waitFor("message closed", () -> !w.isShowing());
        return msg;
    }
}

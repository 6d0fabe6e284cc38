/*
 * Drives the consensus-map wizard through one viewer shared by both tests, opened once with two
 * maps whose frames are named LG1 and LG 1. Each test opens the wizard from the Help menu and
 * steps through its pages by button and label text. One test builds a new comparison and checks
 * the rule that anchors need at least two rows, along with the consensus map that results. The
 * other test first registers a comparison and picks it from a tree. Swing state is changed only
 * inside onEdt, and waitFor polls for tables and frames that appear later.
 */
package org.dorreto.cmtv.wizard;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.dorreto.cmtv.MapComparisonTable;
import org.dorreto.cmtv.MapInternalFrame;
import org.dorreto.cmtv.MapListTable;
import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.cmtv.datamodel.impl.ConsensusMap;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.isys.objectmodel.LinearPointPosition;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Help > Common tasks wizard > Create Consensus Map, driven page by page. */
public class ConsensusMapWizardTest {

    /**
     * Runs once for both tests, and no wizard opens until both frames exist.
     */
    @BeforeClass
    public static void startViewer() throws Exception {
        start("MAP-A1", "MAP-B1");
        waitFor("two frames", () -> frameFor("LG1") != null && frameFor("LG 1") != null);
    }

    /** Construct a comparison of the loaded maps, take its rows as anchors (one is refused): a consensus frame opens. */
    @Test
    public void constructComparisonAndChooseAnchors() throws Exception {
        Window w = openWizard(ConsensusMapWizard.CONSTRUCT_NEW);
        click(w, LoadMapDataWizard.USE_LOADED);
        click(w, "Next >");
        // addRowSelectionInterval adds to the selection, so both matching rows end up selected.
        onEdt(() -> { // LG1 and LG 1 (another method may have added a consensus map)
            JTable maps = table(w, MapListTable.class);
            for (int i = 0; i < maps.getRowCount(); i++)
                if (String.valueOf(maps.getValueAt(i, 0)).matches("LG ?1")) maps.addRowSelectionInterval(i, i);
        });
        click(w, "Next >");
        click(w, "Next >"); // the first correspondence service is preselected
        // More than two rows means the comparison has filled the table; table() is called on each
        // poll because it searches for the showing table again.
        waitFor("anchor rows", () -> table(w, MapComparisonTable.class) != null && table(w, MapComparisonTable.class).getRowCount() > 2);
        MapComparisonTable anchors = (MapComparisonTable) table(w, MapComparisonTable.class);
        // With only one row selected, the page must show the at-least-two message and offer no
        // enabled Finish button.
        onEdt(() -> anchors.setRowSelectionInterval(0, 0));
        assertTrue(all(w, JLabel.class).stream().anyMatch(l -> ((JLabel) l).getText().startsWith("At least two correspondences")));
        assertFalse(all(w, AbstractButton.class).stream().anyMatch(b -> "Finish".equals(((AbstractButton) b).getText()) && b.isEnabled()));
        onEdt(() -> anchors.selectAll());
        click(w, "Finish");
        waitFor("consensus frame", () -> consensus(anchors.getMapComparisonModel()) != null);
        ConsensusMap cm = consensus(anchors.getMapComparisonModel());
        // Finish closes the wizard window.
        assertFalse(w.isShowing());
        // The map names are sorted, so the order of the input maps does not matter.
        assertEquals("[LG 1, LG1]", Arrays.stream(cm.getInputMaps()).map(String::valueOf).sorted().toList().toString());
        assertTrue(GlobalMapModel.getInstance().containsMap(cm));
        // the nine markers on both maps are the anchors; M07 at (52.4/120 + 61/140) / 2 * 130
        assertEquals(9, cm.getAnchors().length);
        LinearlyLocatedObject m07 = cm.getAnchors()[4]; // M01 M02 M04 M05 M07 ...
        // 52.4/120 = 0.43667 and 61/140 = 0.43571 average to 0.43619, and times 130 that gives
        // 56.705, checked to within 1e-3.
        assertEquals(56.705, ((LinearPointPosition) m07.getPositionOnLinearObject()).getCoordinate().doubleValue(), 1e-3);
        // The marker sources outnumber the nine anchors.
        assertTrue(cm.getMarkerSources().size() > 9);
    }

    /** Choosing an existing comparison in the tree puts its rows on the anchor page; Finish builds its consensus. */
    @Test
    public void chooseExistingComparison() throws Exception {
        // A one-element array lets the lambda that runs on the event thread hand the model back.
        MapComparisonModel[] mcm = new MapComparisonModel[1];
        onEdt(() -> {
            mcm[0] = viewer().compareMaps(Arrays.asList(frameFor("LG1").getPrimaryMap(), frameFor("LG 1").getPrimaryMap()));
            viewer().addMapComparisonModel(mcm[0]);
        });
        Window w = openWizard(ConsensusMapWizard.CHOOSE_EXISTING);
        waitFor("comparison tree", () -> find(w, JTree.class) != null && find(w, JTree.class).isShowing());
        JTree tree = find(w, JTree.class);
        onEdt(() -> {
            // Selects the row whose node holds this very model, compared by identity and not by
            // equals.
            for (int i = 0; i < tree.getRowCount(); i++)
                if (((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject() == mcm[0])
                    tree.setSelectionRow(i);
        });
        click(w, "Next >");
        waitFor("anchor rows", () -> table(w, MapComparisonTable.class) != null && table(w, MapComparisonTable.class).getRowCount() > 2);
        onEdt(() -> table(w, MapComparisonTable.class).selectAll());
        click(w, "Finish");
        waitFor("consensus frame", () -> consensus(mcm[0]) != null);
        assertEquals(9, consensus(mcm[0]).getAnchors().length);
    }

    /**
     * Picks the consensus task, then the given branch. Every page appears in the same window,
     * which is returned.
     */
    private static Window openWizard(String branch) throws Exception {
        clickMenu("Help", "Common tasks wizard...");
        Window w = window("Choose a task");
        click(w, ConsensusMapWizard.STEP_NAME);
        click(w, "Next >");
        click(w, branch);
        click(w, "Next >");
        return w;
    }

    /**
     * Scans the open frames for a consensus map built from this comparison, by identity. It
     * returns null until that frame exists, so callers poll it with waitFor.
     */
    private static ConsensusMap consensus(MapComparisonModel mcm) {
        for (MapInternalFrame f : frames())
            if (f.getPrimaryMap() instanceof ConsensusMap && ((ConsensusMap) f.getPrimaryMap()).getMapComparisonModel() == mcm)
                return (ConsensusMap) f.getPrimaryMap();
        return null;
    }

    /**
     * Skips tables on hidden pages and gives null when no table of the type is showing yet.
     */
    private static JTable table(Window w, Class type) {
        return (JTable) all(w, type).stream().filter(t -> t.isShowing()).findFirst().orElse(null);
    }
}

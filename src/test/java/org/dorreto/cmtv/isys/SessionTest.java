/*
 * Drives the Save and Load session menu items through the file chooser on a viewer started with
 * MAP-A1 and MAP-B1. The round trip activates a comparison, saves, closes every frame and clears
 * comparisons, then loads. It checks the global model, fresh frames, the restored comparison, host
 * event wiring and the popup's host items. The second test covers a write to a missing folder and
 * a file that is not a session. Helpers for firing events and finding objects come from
 * HostEventsTest.
 */
package org.dorreto.cmtv.isys;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.dorreto.cmtv.isys.HostEventsTest.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.dorreto.cmtv.MapInternalFrame;
import org.dorreto.cmtv.datamodel.*;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.isys.objectmodel.impl.MarkerNameImpl;
import org.dorreto.isys.system.event.ItemSelectedEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/** "Save CMTV ISYS Session" / "Load CMTV ISYS Session". */
public class SessionTest {

    /**
     * Both maps are opened once for the whole class, so the two tests run against the same viewer.
     */
    @BeforeClass
    public static void startOnA1AndB1() throws Exception {
        start("MAP-A1", "MAP-B1");
        waitFor("two map frames", () -> frames().length == 2);
    }

    /** A saved session restores the model, the open map frames and the active comparison (on the restored maps); restored frames hear host events; the popup's host items appear once. */
    @Test
    public void sessionRoundTripRestoresModelFramesAndActiveComparisons() throws Exception {
        // LG1 and LG 1 are the primary maps of the two open frames.
        List maps = Arrays.asList(frameFor("LG1").getPrimaryMap(), frameFor("LG 1").getPrimaryMap());
        // The comparison is computed, registered with the viewer and then activated for both maps,
        // all on the event thread.
        onEdt(() -> {
            MapComparisonModel mcm = viewer().compareMaps(maps);
            viewer().addMapComparisonModel(mcm);
            viewer().getActiveMapComparisonModel().activateComparisonForMaps(mcm, maps);
        });
        // The text form is kept because the restored comparison is a different object, so only its
        // string can be compared.
        String comparison = active(frameFor("LG1")).iterator().next().toString();
        int objects = model().getAllMappedObjects().size();
        File f = temp(".session");
        clickMenu("File", "Save", "Save CMTV ISYS Session");
        chooseFile(f);
        // An empty task on the event thread, so the work queued by the save runs before the frames
        // are closed.
        onEdt(() -> {});
        MapInternalFrame old = frameFor("LG1");
        // With every frame closed and every comparison cleared, whatever appears after the load
        // must come from the session file.
        onEdt(() -> { viewer().getMainFrame().closeAllInternalFrames(); viewer().getActiveMapComparisonModel().clearActiveComparisons(); });

        clickMenu("File", "Load", "Load CMTV ISYS Session");
        chooseFile(f);
        waitFor("two restored frames", () -> frames().length == 2 && frameFor("LG1") != null && frameFor("LG 1") != null);
        // Loading must refill the existing global model rather than install a new one.
        assertSame(GlobalMapModel.getInstance(), model());
        assertEquals(objects, model().getAllMappedObjects().size());
        // The restored frame must be a new instance, not the one closed earlier.
        assertNotSame(old, frameFor("LG1"));
        assertTrue(model().containsMap(frameFor("LG1").getPrimaryMap()));
        Collection comps = active(frameFor("LG1"));
        assertEquals(1, comps.size());
        assertEquals(comparison, comps.iterator().next().toString());
        // Both restored frames must report the same set of active comparisons.
        assertEquals(comps, active(frameFor("LG 1")));
        // Selecting M05 from the host must select it on both restored maps, which proves the new
        // frames listen to host events.
        fire(new ItemSelectedEvent(OTHER, coll(io(new MarkerNameImpl("M05")))));
        assertTrue(model().isSelected(mo("LG1", "M05")) && model().isSelected(mo("LG 1", "M05")));
        MapInternalFrame restored = frameFor("LG1");
        // A synthetic right-button press, flagged as a popup trigger, at (20,20) on the restored
        // frame's content pane.
        onEdt(() -> viewer().getMainFrame().getInternalFrameMouseAdapter().mousePressed(new MouseEvent(restored.getContentPane(),
            MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 20, 20, 1, true, MouseEvent.BUTTON3)));
        JPopupMenu popup = viewer().getPopupMenu(null);
        waitFor("popup", popup::isShowing);
        List items = new ArrayList();
        // Components that are not menu items are recorded as an empty string, so they never match
        // the counted labels.
        for (Component c : popup.getComponents()) items.add(c instanceof JMenuItem ? ((JMenuItem) c).getText() : "");
        onEdt(() -> popup.setVisible(false));
        // A count of exactly one fails if the restored frame got the host items added a second
        // time.
        assertEquals("host items once", 1, Collections.frequency(items, "Retrieve data from ISYS services for given data"));
        assertEquals("host items once", 1, Collections.frequency(items, "View data in context of map location"));
    }

    /** Rules: a session that cannot be written ("Write failed") leaves the frames decorated; a file that is no session is reported ("Read failed") and leaves the frames and the model as they were. */
    @Test
    public void failedSaveOrLoadIsReportedAndChangesNothing() throws Exception {
        clickMenu("File", "Save", "Save CMTV ISYS Session");
        // The parent folder does not exist, so writing the session must fail.
        chooseFile(new File("no-such-folder", "x.session"));
        Window failed = window("Message");
        assertTrue(String.valueOf(find(failed, JOptionPane.class).getMessage()).startsWith("Write failed"));
        click(failed, "OK");
        waitFor("message closed", () -> !failed.isShowing());
        // After the failed write, every frame must still have its UI installed.
        for (MapInternalFrame frame : frames())
            assertNotNull(frame.getUI());
        File f = temp(".session");
        // Any bytes that are not a saved session will do here.
        Files.write(f.toPath(), "no session".getBytes());
        MapModel m = model();
        List before = Arrays.asList(frames());
        clickMenu("File", "Load", "Load CMTV ISYS Session");
        chooseFile(f);
        Window msg = window("Message");
        assertTrue(String.valueOf(find(msg, JOptionPane.class).getMessage()).startsWith("Read failed"));
        click(msg, "OK");
        waitFor("message closed", () -> !msg.isShowing());
        // A failed read must keep the same model instance and the same frames, in the same order.
        assertSame(m, GlobalMapModel.getInstance());
        assertEquals(before, Arrays.asList(frames()));
    }

    /**
     * Active comparisons are looked up by the frame's primary map.
     */
    static Collection active(MapInternalFrame f) {
        return viewer().getActiveMapComparisonModel().getMapComparisonsForMap(f.getPrimaryMap());
    }
}

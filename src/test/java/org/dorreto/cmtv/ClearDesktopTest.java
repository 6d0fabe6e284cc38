/*
 * Starts a viewer on two maps, activates the first known comparison for the maps it compares,
 * clears the desktop from the View menu, and checks that no frame is left, no comparison is active
 * and both maps stay loaded. It then checks that "Select all objects on desktop" finds nothing
 * until one map is shown again from the map list, after which every selected object is that map or
 * lies on it.
 */
package org.dorreto.cmtv;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.util.Collection;
import java.util.Map;

import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.junit.Test;

/** "Clear desktop" closes every map frame, whose objects are no longer selectable, and hides the active comparisons, keeping the loaded maps. */
public class ClearDesktopTest {

    @Test
    public void clearClosesFramesAndDeactivatesComparisons() throws Exception {
        start("MAP-A1", "MAP-B1");
        waitFor("two map frames", () -> frames().length == 2);
        MapComparisonModel mcm = (MapComparisonModel) viewer().getMapComparisonModels().iterator().next();
        // Activation runs on the event thread, and the assertion after it makes sure "Clear
        // desktop" has an active comparison to drop.
        onEdt(() -> viewer().getActiveMapComparisonModel().activateComparisonForMaps(mcm, mcm.getMapsCompared()));
        assertFalse(((Map) viewer().getActiveMapComparisonModel().getActiveComparisons()).isEmpty());
        clickMenu("View", "Clear desktop");
        waitFor("frames closed", () -> viewer().getDesktop().getAllFrames().length == 0);
        assertTrue(((Map) viewer().getActiveMapComparisonModel().getActiveComparisons()).isEmpty());
        assertEquals(2, viewer().getMapModel().getAllMaps().size());
        clickMenu("Edit", "Select all objects on desktop");
        // An empty task on the event thread is used as a barrier, so the menu's action has run
        // before the selection is read.
        onEdt(() -> {});
        assertEquals("closed frames select nothing", 0, viewer().getMapModel().getSelectedObjects().size());
        MapListTable list = viewer().getMainFrame().mapListTable;
        // Only row 1 is selected before showSelectedMaps, so exactly one map is shown again and
        // getSelectedMaps below yields that map first.
        onEdt(() -> { list.clearSelection(); list.addRowSelectionInterval(1, 1); list.showSelectedMaps(); });
        clickMenu("Edit", "Select all objects on desktop");
        onEdt(() -> {});
        Collection selected = viewer().getMapModel().getSelectedObjects();
        assertFalse(selected.isEmpty());
        Object shown = list.getSelectedMaps().iterator().next();
        // A located object is compared by the linear object it lies on; any other selected object
        // must be the shown map itself.
        for (Object o : selected)
            assertEquals(shown, o instanceof LinearlyLocatedObject ? ((LinearlyLocatedObject) o).getPositionOnLinearObject().getLinearObject() : o);
    }
}

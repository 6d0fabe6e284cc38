package org.dorreto.cmtv;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.util.Map;

import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.junit.Test;

/** J14: "Clear desktop" closes every map frame and hides the active comparisons, keeping the loaded maps. */
public class ClearDesktopTest {

    @Test
    public void clearClosesFramesAndDeactivatesComparisons() throws Exception {
        start("MAP-A1", "MAP-B1");
        waitFor("two map frames", () -> frames().length == 2);
        MapComparisonModel mcm = (MapComparisonModel) viewer().getMapComparisonModels().iterator().next();
        onEdt(() -> viewer().getActiveMapComparisonModel().activateComparisonForMaps(mcm, mcm.getMapsCompared()));
        assertFalse(((Map) viewer().getActiveMapComparisonModel().getActiveComparisons()).isEmpty());
        clickMenu("View", "Clear desktop");
        waitFor("frames closed", () -> viewer().getDesktop().getAllFrames().length == 0);
        assertTrue(((Map) viewer().getActiveMapComparisonModel().getActiveComparisons()).isEmpty());
        assertEquals(2, viewer().getMapModel().getAllMaps().size());
    }
}

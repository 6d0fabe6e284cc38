package org.dorreto.cmtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1: the viewer starts as README says and shows the map retrieved by identifier. */
public class StartTest {

    @Test
    public void startRetrievesTheGivenMapAndShowsItInAFrame() throws Exception {
        ViewerFixture.start("MAP-A1");
        ViewerFixture.waitFor("a map frame", () -> ViewerFixture.frames().length == 1);
        MapInternalFrame frame = ViewerFixture.frames()[0];
        assertEquals("LG1", String.valueOf(frame.getPrimaryMap()));
        assertTrue(frame.isShowing());
        assertTrue(ViewerFixture.viewer().getMapModel().getAllMappedObjects().size() > 10);
        assertNotNull(ViewerFixture.viewer().getJMenuBar());
    }
}

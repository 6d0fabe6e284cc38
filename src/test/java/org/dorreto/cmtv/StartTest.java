package org.dorreto.cmtv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The viewer starts as README says and shows the maps retrieved by identifier; an unknown one is skipped. */
public class StartTest {

    @Test
    public void startRetrievesTheGivenMapAndShowsItInAFrame() throws Exception {
        ViewerFixture.start("MAP-A1", "NOPE", "MAP-B1");
        ViewerFixture.waitFor("two map frames", () -> ViewerFixture.frames().length == 2);
        MapInternalFrame frame = ViewerFixture.frameFor("LG1");
        assertNotNull(ViewerFixture.frameFor("LG 1"));
        assertTrue(frame.isShowing());
        assertTrue(ViewerFixture.viewer().getMapModel().getAllMappedObjects().size() > 10);
        assertNotNull(ViewerFixture.viewer().getJMenuBar());
    }
}

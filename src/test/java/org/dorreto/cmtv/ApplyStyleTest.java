package org.dorreto.cmtv;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.dorreto.cmtv.style.MapDisplayConfiguration;
import org.junit.Test;

/** View > "Apply style" sets the style read from a file as default and on the open map frames. */
public class ApplyStyleTest {

    /** A style (with a track naming an unknown filter, left out) reaches open and new frames; bad XML is refused; the shipped style restores. */
    @Test
    public void applyStyleToOpenFramesAndAsDefault() throws Exception {
        start("MAP-A1");
        waitFor("a map frame", () -> frames().length == 1);
        MapInternalFrame frame = frames()[0];
        assertEquals(2, frame.tracks.size());
        File shipped = new File(MapDisplayConfiguration.DEFAULT_DISPLAY_CFG), style = temp(".xml"), bad = temp(".xml");
        Files.write(style.toPath(), new String(Files.readAllBytes(shipped.toPath()), "UTF-8")
                .replace("Genetic Markers", "No such filter").replace("<boolean>false", "<boolean>true").getBytes("UTF-8"));
        Files.write(bad.toPath(), "<java><object class=\"no.such.Style\">".getBytes());

        clickMenu("View", "Apply style");
        chooseFile(style);
        waitFor("one track", () -> frame.tracks.size() == 1);
        assertTrue(frame.mapPanel.isHorizontal());
        assertEquals(2, frame.leafWidgets().size()); // the LOD curve's label and heat map
        MapDisplayConfiguration applied = frame.getConfig();
        assertSame(applied, viewer().getDefaultMapDisplayConfiguration());
        MapInternalFrame[] opened = new MapInternalFrame[1];
        onEdt(() -> opened[0] = viewer().addMapDisplay(frame.getPrimaryMap()));
        assertEquals(1, opened[0].tracks.size());

        clickMenu("View", "Apply style");
        chooseFile(bad);
        click(window("CMTV ERROR"), "OK");
        onEdt(() -> {});
        assertSame(applied, viewer().getDefaultMapDisplayConfiguration());
        assertEquals(1, frame.tracks.size());

        clickMenu("View", "Apply style");
        chooseFile(shipped);
        waitFor("two tracks on both frames", () -> frame.tracks.size() == 2 && opened[0].tracks.size() == 2);
        assertFalse(frame.mapPanel.isHorizontal());
    }
}

package org.dorreto.cmtv;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Assume;
import org.junit.Test;

/** J26: the Help menu: "About CMTV", and the help pages handed to the host's browser call. */
public class HelpMenuTest {

    /** J26: About shows its dialog until OK; both help items name their existing page to the browser, which Xvfb lacks. */
    @Test
    public void aboutDialogAndHelpPagesReachTheBrowser() throws Exception {
        start();
        clickMenu("Help", "About CMTV");
        Window about = window("About CMTV");
        click(about, "OK");
        waitFor("about closed", () -> !about.isShowing());
        Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        String[][] items = { { "View quick start guide", "quick_start.html" }, { "Help", "compmapTOC.html" } };
        for (String[] item : items) {
            assertTrue(new File("Components/cmtv/help", item[1]).isFile());
            clickMenu("Help", item[0]);
            Window w = window("Help error");
            String msg = String.valueOf(find(w, JOptionPane.class).getMessage());
            assertTrue(msg, msg.contains("browser") && msg.contains(new File("Components/cmtv/help", item[1]).getAbsolutePath()));
            click(w, "OK");
            waitFor("error closed", () -> !w.isShowing());
        }
    }
}

package org.dorreto.cmtv;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.Desktop;
import java.awt.Window;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.Assume;
import org.junit.Test;

/** The Help menu: "About CMTV", and the help pages handed to the host's browser call. */
public class HelpMenuTest {

    /** About shows its dialog until OK; without a desktop browser (Xvfb) both help pages show in a window whose links work. */
    @Test
    public void aboutDialogAndHelpPagesShow() throws Exception {
        start();
        clickMenu("Help", "About CMTV");
        Window about = window("About CMTV");
        click(about, "OK");
        waitFor("about closed", () -> !about.isShowing());
        Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        clickMenu("Help", "View quick start guide");
        Window quick = window("quick_start.html");
        JEditorPane pane = find(quick, JEditorPane.class);
        waitFor("quick start text", () -> pane.getText().contains("Quick start"));
        URL toc = new URL(pane.getPage(), "compmapTOC.html");
        onEdt(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, toc)));
        waitFor("contents by the link", () -> pane.getText().contains("help contents") && ((java.awt.Frame) quick).getTitle().contains("compmapTOC.html"));
        onEdt(quick::dispose);
        clickMenu("Help", "Help");
        JEditorPane contents = find(window("compmapTOC.html"), JEditorPane.class);
        waitFor("contents text", () -> contents.getText().contains("help contents"));
    }
}

// Stand-in for the isys host platform: opening pages in the system web browser.
package org.dorreto.isys.system.web;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

/**
 * Opens URLs in the desktop's browser, or, where the desktop has none, in a plain Swing window.
 */
public class WebSession {

    private WebSession() {
    }

    /**
     * Opens url (a URI, or "file:" followed by a plain path) in the system browser, or shows it
     * in a window of its own where no desktop browser is available.
     * @throws IOException when the page cannot be read or the desktop browser cannot open it
     */
    public static void openBrowser(String url) throws IOException {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if (!url.startsWith("file:")) {
                throw new IOException("Not a valid URL: " + url);
            }
            uri = new File(url.substring("file:".length())).toURI();
        }
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            showPage(uri.toURL());
            return;
        }
        try {
            Desktop.getDesktop().browse(uri);
        } catch (UnsupportedOperationException | SecurityException e) {
            throw new IOException("The desktop browser cannot open " + url + ": " + e.getMessage(), e);
        }
    }

    /**
     * Shows the page read-only in a window titled with it; its links open in the same window.
     */
    private static void showPage(URL url) throws IOException {
        final JEditorPane pane = new JEditorPane();
        pane.setEditable(false);
        pane.setPage(url);
        final JFrame frame = new JFrame(url.toString());
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                try {
                    pane.setPage(e.getURL());
                    frame.setTitle(e.getURL().toString());
                } catch (IOException ex) {
                    pane.setText("Cannot read " + e.getURL() + ": " + ex.getMessage());
                }
            }
        });
        frame.getContentPane().add(new JScrollPane(pane));
        frame.setSize(700, 600);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
    }
}

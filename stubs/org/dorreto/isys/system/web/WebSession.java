// Stand-in for the isys host platform: opening pages in the system web browser.
package org.dorreto.isys.system.web;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens URLs in the desktop's browser.
 */
public class WebSession {

    private WebSession() {
    }

    /**
     * Opens url (a URI, or "file:" followed by a plain path) in the system browser.
     * @throws IOException when there is no desktop browser or it cannot open the page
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
            throw new IOException("No desktop browser is available to open " + url);
        }
        try {
            Desktop.getDesktop().browse(uri);
        } catch (UnsupportedOperationException | SecurityException e) {
            throw new IOException("The desktop browser cannot open " + url + ": " + e.getMessage(), e);
        }
    }
}

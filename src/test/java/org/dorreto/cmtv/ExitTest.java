/*
 * Starts a viewer and installs a SecurityManager that permits everything but turns System.exit
 * into a recorded status and an exception, then clicks File > Exit and checks for status 0 and a
 * disposed main window.
 */
package org.dorreto.cmtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.security.Permission;

import org.junit.Test;

/** File > "Exit". */
public class ExitTest {

    /** "Exit" disposes the main window and exits with status 0 (caught by a SecurityManager). */
    @Test
    @SuppressWarnings("removal")
    public void exitDisposesTheMainWindowAndExitsWithZero() throws Exception {
        ViewerFixture.start();
        // -1 means no exit was seen yet.
        int[] status = { -1 };
        System.setSecurityManager(new SecurityManager() {
            // Empty, so every other permission, including removing this manager, is granted.
            public void checkPermission(Permission p) {
            }

            public void checkExit(int s) {
                status[0] = s;
                // The exception keeps the JVM running; the status is already recorded.
                throw new SecurityException("exit " + s + " stopped by the test");
            }
        });
        try {
            ViewerFixture.clickMenu("File", "Exit");
            ViewerFixture.waitFor("System.exit", () -> status[0] != -1);
        } finally {
            // Removed even when the wait fails, so later tests run without it.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        assertFalse(ViewerFixture.viewer().getMainFrame().isDisplayable());
    }
}

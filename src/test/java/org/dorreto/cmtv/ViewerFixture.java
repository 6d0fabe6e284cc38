/*
 * Starts the viewer through its wrapper's main method and gives tests a small toolkit for Swing.
 * The tools find frames, windows, buttons and file choosers, click menu paths, and poll for
 * conditions. Clicks are queued with invokeLater, so a modal dialog they open doesn't block the
 * test thread. Lookups and state changes go through onEdt, and waitFor polls from the calling
 * thread until the UI catches up. The viewer is reached through the provider's single wrapper, so
 * every helper acts on the one instance that start() launched.
 */
package org.dorreto.cmtv;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.dorreto.cmtv.isys.CompMapViewerProvider;
import org.dorreto.cmtv.isys.CompMapViewerWrapper;

/**
 * Starts the viewer as README does (CompMapViewerWrapper.main, from the repository root) and
 * drives its menus and dialogs. Each test class runs in a JVM of its own (see pom.xml).
 */
public class ViewerFixture {

    /**
     * The wrapper is read from the provider right after main returns. The call then waits up to 15
     * s for the main frame to show.
     */
    public static CompMapViewerWrapper start(String... ids) throws Exception {
        CompMapViewerWrapper.main(ids);
        CompMapViewerWrapper w = CompMapViewerProvider.getInstance().getWrapper();
        waitFor("main frame showing", () -> w.getViewer().getMainFrame().isShowing());
        return w;
    }

    public static CompMapViewer viewer() {
        return CompMapViewerProvider.getInstance().getWrapper().getViewer();
    }

    /**
     * Keeps only MapInternalFrame instances from the desktop, in the order getAllFrames returns
     * them; other internal frames are skipped.
     */
    public static MapInternalFrame[] frames() {
        List result = new ArrayList();
        JInternalFrame[] all = viewer().getDesktop().getAllFrames();
        for (int i = 0; i < all.length; i++)
            if (all[i] instanceof MapInternalFrame)
                result.add(all[i]);
        return (MapInternalFrame[]) result.toArray(new MapInternalFrame[0]);
    }

    /**
     * Compares String.valueOf of each frame's primary map with the name and returns the first
     * match, or null.
     */
    public static MapInternalFrame frameFor(String mapName) {
        MapInternalFrame[] f = frames();
        for (int i = 0; i < f.length; i++)
            if (String.valueOf(f[i].getPrimaryMap()).equals(mapName))
                return f[i];
        return null;
    }

    /**
     * Polls every 50 ms and fails with an AssertionError after 15 000 ms. The final empty onEdt
     * waits for events already queued on the event thread, such as the effects of the change just
     * seen, before returning.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
        onEdt(() -> {});
    }

    /**
     * The check is needed because invokeAndWait throws an Error when called on the event thread
     * itself.
     */
    public static void onEdt(Runnable r) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) r.run();
        else SwingUtilities.invokeAndWait(r);
    }

    /** Clicks File > Load > ... by the menu texts, later on the event thread, so a modal dialog may open. */
    public static void clickMenu(String... path) throws Exception {
        JMenuBar bar = viewer().getJMenuBar();
        Object current = null;
        // The first top-level menu whose text matches wins; path[0] must therefore exist or the
        // later fail reports the whole path.
        for (int i = 0; i < bar.getMenuCount() && current == null; i++)
            if (path[0].equals(bar.getMenu(i).getText()))
                current = bar.getMenu(i);
        for (int p = 1; p < path.length && current != null; p++) {
            JMenu menu = (JMenu) current;
            current = null;
            // There is no break, so if two items share a text the last one is taken. getItem
            // returns null for separators and other non-item components, hence the null check.
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                if (item != null && path[p].equals(item.getText()))
                    current = item;
            }
        }
        if (current == null)
            fail("no menu item " + String.join(" > ", path));
        final JMenuItem item = (JMenuItem) current;
        // doClick(0) presses without delay. invokeLater lets this method return even when the
        // click opens a modal dialog.
        SwingUtilities.invokeLater(() -> item.doClick(0));
    }

    /** The showing window (dialog or frame) whose title contains the text. */
    public static Window window(String titlePart) throws Exception {
        // A one-slot array lets the lambda store its result. When several showing windows match,
        // the last one Window.getWindows lists is returned.
        Window[] found = new Window[1];
        waitFor("window '" + titlePart + "'", () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && title(w).contains(titlePart))
                    found[0] = w;
            return found[0] != null;
        });
        return found[0];
    }

    private static String title(Window w) {
        if (w instanceof java.awt.Dialog) return String.valueOf(((java.awt.Dialog) w).getTitle());
        if (w instanceof java.awt.Frame) return String.valueOf(((java.awt.Frame) w).getTitle());
        // Windows that are neither dialogs nor frames get an empty title, so they match only an
        // empty titlePart; a null title becomes "null".
        return "";
    }

    /** Answers the file chooser that is showing with the given file. */
    public static void chooseFile(File file) throws Exception {
        JFileChooser[] found = new JFileChooser[1];
        waitFor("file chooser", () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && find(w, JFileChooser.class) != null)
                    found[0] = find(w, JFileChooser.class);
            return found[0] != null;
        });
        onEdt(() -> {
            // The absolute path is set and approveSelection called on the event thread, which
            // closes the chooser as if the user had pressed its approve button.
            found[0].setSelectedFile(file.getAbsoluteFile());
            found[0].approveSelection();
        });
    }

    /** Clicks the button with this text inside the container, later on the event thread. */
    public static void click(Container root, String text) throws Exception {
        AbstractButton[] b = new AbstractButton[1];
        // The assignment inside the condition keeps the button found, and waiting for isEnabled
        // avoids clicking a button that is still disabled.
        waitFor("button '" + text + "'", () -> (b[0] = button(root, text)) != null && b[0].isEnabled());
        SwingUtilities.invokeLater(() -> b[0].doClick(0));
    }

    /**
     * Requires isShowing so that an invisible button with the same text, for example on a hidden
     * panel, is passed over.
     */
    private static AbstractButton button(Container root, String text) {
        for (Component c : all(root, AbstractButton.class))
            if (text.equals(((AbstractButton) c).getText()) && c.isShowing())
                return (AbstractButton) c;
        return null;
    }

    public static <T> T find(Container root, Class<T> type) {
        List<Component> l = all(root, type);
        return l.isEmpty() ? null : type.cast(l.get(0));
    }

    /**
     * Walks depth first, so find() returns the first match in that order; root itself is never
     * included. A JMenu's popup items aren't among its components, so they are added separately,
     * one level deep.
     */
    public static List<Component> all(Container root, Class type) {
        List<Component> result = new ArrayList<Component>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) result.add(c);
            if (c instanceof Container) result.addAll(all((Container) c, type));
        }
        if (root instanceof JMenu)
            for (Component c : ((JMenu) root).getMenuComponents())
                if (type.isInstance(c)) result.add(c);
        return result;
    }

    public static File example(String name) {
        return new File("examples", name);
    }

    public static File temp(String suffix) throws Exception {
        File f = File.createTempFile("cmtv", suffix);
        f.deleteOnExit();
        return f;
    }

    /** A temporary .txt file holding the content. */
    public static File file(String content) throws Exception {
        // Bytes use the platform's default charset; the file is deleted when the JVM exits,
        // through temp().
        return Files.write(temp(".txt").toPath(), content.getBytes()).toFile();
    }
}

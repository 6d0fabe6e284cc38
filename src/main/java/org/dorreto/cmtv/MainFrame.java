/*
 * Builds the main window: a split pane with the map list table on the left and a desktop of map
 * frames on the right, with a transparent LinkLayer on the palette layer covering the desktop.
 * Every 500 ms a Swing timer calls LinkLayer.refresh, which walks the active comparisons, looks up
 * the frames showing each map in map2Frames and repaints only when the line segments changed. One
 * InternalFrameMouseAdapter is shared by all map frames and keeps a drag's state between press,
 * drag and release, drawing its rubber band through the same layer. The listener from
 * addInternalFrameListeners removes a frame from map2Frames and cleans up when the frame closes.
 */
package org.dorreto.cmtv;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.dorreto.cmtv.datamodel.ActiveMapComparisonModel;
import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.MapModelListener;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.services.PropertyAssignmentRule;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.util.MultiHashMap;
import org.dorreto.util.MultiMap;

/**
 * The main window: the map list beside the desktop of map frames.
 */
public class MainFrame extends JFrame implements Printable {

    CompMapViewer viewer;
    JDesktopPane desktop;
    ActiveMapComparisonModel activeComparisons;
    DisplayDialog displayDialog;
    OrthoWidthDialog orthoWidthDialog;
    MapListTable mapListTable;
    PropertyAssignmentRule userDefinedNumberColorMapping = null;
    Map moir2colormap = new HashMap();

    MultiSelectionDesktopManager desktopManager = new MultiSelectionDesktopManager();
    /**
     * Maps each map to the frames showing it as their primary map; one map may have several
     * frames.
     */
    MultiMap map2Frames = new MultiHashMap();
    JScrollPane mapListScroller;
    LinkLayer linkLayer = new LinkLayer();
    InternalFrameMouseAdapter mouseAdapter = new InternalFrameMouseAdapter();
    /** The frame the popup menu was last opened on. */
    MapInternalFrame popupFrame;

    public MainFrame(CompMapViewer viewer) {
        super("CMTV - Comparative Map Toolbench & Viewer");
        this.viewer = viewer;
        activeComparisons = viewer.getActiveMapComparisonModel();
        desktop = new JDesktopPane();
        desktop.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    // Keeps the link layer covering the whole desktop, so segments computed in
                    // desktop coordinates land where they are drawn.
                    linkLayer.setBounds(0, 0, desktop.getWidth(), desktop.getHeight());
                }
            });
        desktop.setDesktopManager(desktopManager);
        // The palette layer lies above the default layer of the frames, so the lines and the
        // rubber band are painted over them.
        desktop.add(linkLayer, JLayeredPane.PALETTE_LAYER);
        mapListTable = new MapListTable(viewer.getMapModel(), viewer);
        mapListScroller = new JScrollPane(mapListTable);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mapListScroller, desktop);
        split.setDividerLocation(220);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(split, BorderLayout.CENTER);
        // Closing the window is left to viewer.exit instead of hiding or disposing the frame here.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    MainFrame.this.viewer.exit();
                }
            });
        setSize(1100, 750);
        // Lines are polled rather than driven by events, so moving, resizing or scrolling a frame
        // shows up within half a second; refresh repaints only on a change.
        new Timer(500, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    linkLayer.refresh();
                }
            }).start();
    }

    /**
     * Follows the viewer's models after a session was loaded.
     */
    void modelsChanged() {
        activeComparisons = viewer.getActiveMapComparisonModel();
        // The old table is disposed and a new one is built on the viewer's current map model, then
        // swapped into the same scroller.
        mapListTable.dispose();
        mapListTable = new MapListTable(viewer.getMapModel(), viewer);
        mapListScroller.setViewportView(mapListTable);
    }

    public CompMapViewer getCompMapViewer() {
        return viewer;
    }

    public MapModel getMapModel() {
        return viewer.getMapModel();
    }

    public Map getMap2Frames() {
        return map2Frames;
    }

    /**
     * The map frames chosen on the desktop (multi-selection through the desktop manager).
     */
    public MapInternalFrame[] getSelectedFrames() {
        List retval = new ArrayList();
        // The desktop manager's multi-selection wins, minus frames no longer on the desktop or
        // already closed. Only when none remain are frames flagged as selected used, and the
        // result may be empty.
        JInternalFrame[] active = desktopManager.getActiveFrames();
        for (int i = 0; i < active.length; i++) {
            if (active[i] instanceof MapInternalFrame && active[i].getParent() != null && !active[i].isClosed()) {
                retval.add(active[i]);
            }
        }
        if (retval.isEmpty()) {
            JInternalFrame[] frames = desktop.getAllFrames();
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] instanceof MapInternalFrame && frames[i].isSelected()) {
                    retval.add(frames[i]);
                }
            }
        }
        return (MapInternalFrame[])retval.toArray(new MapInternalFrame[0]);
    }

    /**
     * Close: drop from map2Frames, take the frame's model off the global model, tell listeners.
     */
    public void addInternalFrameListeners(final MapInternalFrame mif) {
        mif.addInternalFrameListener(new InternalFrameAdapter() {
                public void internalFrameClosed(InternalFrameEvent e) {
                    // Removes only this frame, so other frames of the same primary map stay
                    // linked.
                    map2Frames.removeValue(mif.getPrimaryMap(), mif);
                    for (Iterator itr = mif.leafWidgets().iterator(); itr.hasNext(); ) {
                        viewer.getDataWidgetModel().remove((LinearMapWidget)itr.next());
                    }
                    // The frame's map model is cast to a listener on the global map model and
                    // unregistered, so it stops receiving changes.
                    viewer.getMapModel().removeMapModelListener((MapModelListener)mif.getMapModel());
                    viewer.fireMapDisplayRemoved(mif);
                    // Refreshing at once drops the lines to the closed frame without waiting for
                    // the timer.
                    linkLayer.refresh();
                }
            });
    }

    public MouseAdapter getInternalFrameMouseAdapter() {
        return mouseAdapter;
    }

    /**
     * Gives a new frame a tall slot to the right of the frames already open.
     */
    void placeNewFrame(MapInternalFrame mif) {
        int n = desktop.getAllFrames().length;
        int w = 280;
        // Before the desktop is laid out its height may be 300 or less; the frame then gets 600
        // pixels.
        int h = desktop.getHeight() > 300 ? desktop.getHeight() : 600;
        // Slots are 290 pixels apart and wrap by the desktop width minus one frame. On a
        // 1000-pixel desktop the modulus is 720, so frames 0 to 3 land at x 0, 290, 580 and 870 %
        // 720 = 150, overlapping earlier ones.
        int x = (n * (w + 10)) % Math.max(w + 10, desktop.getWidth() - w);
        mif.setBounds(x, 0, w, h);
    }

    /**
     * Lays the frames out in rows of frames at least 250 pixels wide.
     */
    public void tileDesktop() {
        JInternalFrame[] frames = desktop.getAllFrames();
        if (frames.length == 0) {
            return;
        }
        // Columns are as many 250-pixel slots as fit, at least 1 and no more than there are
        // frames. For example, 5 frames on a 1000-pixel desktop give 4 columns and (5 + 3) / 4 = 2
        // rows, each 250 wide and half the height, and frame 4 starts the second row.
        int cols = Math.max(1, Math.min(frames.length, desktop.getWidth() / 250));
        int rows = (frames.length + cols - 1) / cols;
        int w = desktop.getWidth() / cols;
        int h = desktop.getHeight() / rows;
        for (int i = 0; i < frames.length; i++) {
            try {
                // Icons are restored and maximized frames unmaximized so the bounds set below take
                // effect; a vetoed change is ignored and the bounds are set anyway.
                frames[i].setIcon(false);
                frames[i].setMaximum(false);
            } catch (java.beans.PropertyVetoException e) { /* keep as is */ }
            frames[i].setBounds((i % cols) * w, (i / cols) * h, w, h);
        }
        desktop.revalidate();
        desktop.repaint();
    }

    public void closeAllInternalFrames() {
        JInternalFrame[] frames = desktop.getAllFrames();
        for (int i = 0; i < frames.length; i++) {
            try {
                // Closing fires internalFrameClosed, so the listener from
                // addInternalFrameListeners does the cleanup; frames that veto stay open.
                frames[i].setClosed(true);
            } catch (java.beans.PropertyVetoException e) { /* frame refused */ }
        }
    }

    public void setMapLinksVisible(boolean visible) {
        linkLayer.setVisible(visible);
        // A hidden layer computes an empty list, so turning it off clears the old lines on this
        // refresh.
        linkLayer.refresh();
    }

    /**
     * Prints the desktop, scaled to fit one page.
     */
    public int print(Graphics g, PageFormat pf, int page) {
        // Everything fits on page 0; later pages report NO_SUCH_PAGE.
        if (page > 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D)g;
        g2.translate(pf.getImageableX(), pf.getImageableY());
        // Shrinks but never enlarges, and Math.max(1, ...) avoids dividing by a zero size. A 1100
        // by 700 desktop on a 468 by 648 area gives min(1, 0.425, 0.926) = 0.425.
        double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / Math.max(1, desktop.getWidth()),
                                              pf.getImageableHeight() / Math.max(1, desktop.getHeight())));
        g2.scale(scale, scale);
        desktop.printAll(g2);
        return PAGE_EXISTS;
    }

    static MapInternalFrame frameOf(Component c) {
        // Null when the component is not inside a MapInternalFrame.
        return (MapInternalFrame)SwingUtilities.getAncestorOfClass(MapInternalFrame.class, c);
    }

    /**
     * Shared by all map frames: opens the popup, and on the frame's track panel (tracks pass their
     * mouse events on to it) selects by click or by a dragged rectangle (in the frame's coordinates,
     * handed to it as a RectangleDragCallback).
     */
    class InternalFrameMouseAdapter extends MouseAdapter {
        /**
         * dragStart is non-null only between a qualifying press and its release; dragStart and
         * dragRect are in dragSource's coordinates.
         */
        Point dragStart;
        MapInternalFrame dragSource;
        Rectangle dragRect;

        public void mousePressed(MouseEvent e) {
            if (maybePopup(e)) {
                return;
            }
            MapInternalFrame mif = frameOf(e.getComponent());
            // Only a left press inside a map frame and outside its title pane starts a drag or a
            // click.
            if (mif == null || !SwingUtilities.isLeftMouseButton(e) || isTitlePane(mif, e.getComponent())) {
                return;
            }
            dragSource = mif;
            dragStart = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), dragSource);
            dragRect = null;
        }

        public void mouseDragged(MouseEvent e) {
            if (dragStart == null) {
                return;
            }
            Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), dragSource);
            dragRect = new Rectangle(Math.min(p.x, dragStart.x), Math.min(p.y, dragStart.y),
                                     Math.abs(p.x - dragStart.x), Math.abs(p.y - dragStart.y));
            // The rubber band is converted to desktop coordinates because the link layer covers
            // the desktop.
            linkLayer.rubberBand = SwingUtilities.convertRectangle(dragSource, dragRect, desktop);
            linkLayer.repaint();
        }

        public void mouseReleased(MouseEvent e) {
            if (maybePopup(e)) {
                return;
            }
            if (dragStart == null) {
                return;
            }
            // A drag of at most 3 pixels in both directions counts as a click: a 2 by 3 rectangle
            // calls selectAt, passing true when Shift, Ctrl or Meta is down.
            if (dragRect != null && (dragRect.width > 3 || dragRect.height > 3)) {
                dragSource.rectangleDragCompleted(dragRect);
            } else {
                dragSource.selectAt(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), dragSource),
                                    e.isShiftDown() || e.isControlDown() || e.isMetaDown());
            }
            // State is cleared after either path, so the next press starts a fresh gesture and the
            // rubber band disappears.
            dragStart = null;
            dragRect = null;
            linkLayer.rubberBand = null;
            linkLayer.repaint();
        }

        boolean isTitlePane(MapInternalFrame mif, Component c) {
            // Treats the frame's second child component as its title pane, and mousePressed
            // ignores presses there.
            return mif.getComponentCount() > 1 && (c == mif.getComponent(1) || SwingUtilities.isDescendingFrom(c, mif.getComponent(1)));
        }

        boolean maybePopup(MouseEvent e) {
            // Called on both press and release because platforms report the popup trigger on
            // different ones.
            if (!e.isPopupTrigger()) {
                return false;
            }
            // popupFrame is null when the click is outside any map frame, and the menu is rebuilt
            // for that case too.
            popupFrame = frameOf(e.getComponent());
            viewer.rebuildPopupMenu(popupFrame);
            viewer.getPopupMenu(null).show(e.getComponent(), e.getX(), e.getY());
            return true;
        }
    }

    /**
     * Transparent layer over the desktop drawing lines between the widgets of corresponding
     * objects of the active comparisons, and the rubber band of a rectangle drag.
     */
    class LinkLayer extends JComponent {
        Rectangle rubberBand;
        /**
         * Each segment is a Rectangle used as two points: (x, y) is one end and (width, height)
         * the other. paintComponent draws them that way and refresh compares them with equals.
         */
        List segments = new ArrayList();

        LinkLayer() {
            setOpaque(false);
        }

        /** Recomputes the lines and repaints only when they changed. */
        void refresh() {
            List s = isVisible() ? computeSegments() : new ArrayList();
            // List and Rectangle equality compare element by element, so a frame moving by one
            // pixel counts as a change.
            if (!s.equals(segments)) {
                segments = s;
                repaint();
            }
        }

        List computeSegments() {
            List retval = new ArrayList();
            if (activeComparisons == null) {
                return retval;
            }
            // Only a MultiMap from each comparison model to collections of maps is understood; any
            // other value draws nothing.
            Object ac = activeComparisons.getActiveComparisons();
            if (!(ac instanceof MultiMap)) {
                return retval;
            }
            MultiMap active = (MultiMap)ac;
            // Each frame's object bounds are computed once per refresh and shared by all rows.
            Map boundsCache = new HashMap();
            for (Iterator itr = new ArrayList(active.keySet()).iterator(); itr.hasNext(); ) {
                MapComparisonModel mcm = (MapComparisonModel)itr.next();
                Collection mapSets = active.getAll(mcm);
                if (mapSets == null) {
                    continue;
                }
                for (Iterator itr2 = new ArrayList(mapSets).iterator(); itr2.hasNext(); ) {
                    Collection maps = (Collection)itr2.next();
                    // The map set is passed as an array; a null result adds nothing.
                    LinearlyLocatedObject[][] rows = mcm.getMapCorrespondencesForMaps((LinearObject[])maps.toArray(new LinearObject[0]));
                    for (int r = 0; rows != null && r < rows.length; r++) {
                        addRowSegments(rows[r], maps, boundsCache, retval);
                    }
                }
            }
            return retval;
        }

        void addRowSegments(LinearlyLocatedObject[] row, Collection maps, Map boundsCache, List out) {
            for (int i = 0; i < row.length; i++) {
                LinearObject mi = row[i].getPositionOnLinearObject().getLinearObject();
                for (int j = i + 1; j < row.length; j++) {
                    LinearObject mj = row[j].getPositionOnLinearObject().getLinearObject();
                    // Looks at every pair i < j of objects in a row, skipping pairs with a null
                    // map, on the same map, or on a map outside this map set.
                    if (mi == null || mj == null || mi.equals(mj) || !maps.contains(mi) || !maps.contains(mj)) {
                        continue;
                    }
                    Collection fi = map2Frames.getAll(mi);
                    Collection fj = map2Frames.getAll(mj);
                    if (fi == null || fj == null) {
                        continue;
                    }
                    // Every frame showing one map is linked with every frame showing the other, so
                    // two frames for each map give four lines.
                    for (Iterator a = fi.iterator(); a.hasNext(); ) {
                        MapInternalFrame ma = (MapInternalFrame)a.next();
                        Rectangle ra = bounds(ma, row[i], boundsCache);
                        if (ra == null) {
                            continue;
                        }
                        for (Iterator b = fj.iterator(); b.hasNext(); ) {
                            MapInternalFrame mb = (MapInternalFrame)b.next();
                            Rectangle rb = bounds(mb, row[j], boundsCache);
                            if (rb == null) {
                                continue;
                            }
                            // Lines join facing edges at the widgets' vertical centres. A widget
                            // at x 100 with width 20 (centre 110) and one at x 400 with width 30
                            // (centre 415) give a line from x 120 to x 400.
                            boolean aLeft = ra.getCenterX() <= rb.getCenterX();
                            out.add(new Rectangle(aLeft ? ra.x + ra.width : ra.x, (int)ra.getCenterY(),
                                                  aLeft ? rb.x : rb.x + rb.width, (int)rb.getCenterY()));
                        }
                    }
                }
            }
        }

        /** Desktop bounds of the visible widgets showing o in the frame, or null. */
        Rectangle bounds(MapInternalFrame mif, Object o, Map cache) {
            // Hidden, iconified and closed frames show no widgets, so they draw no lines.
            if (!mif.isVisible() || mif.isIcon() || mif.isClosed()) {
                return null;
            }
            Map objBounds = (Map)cache.get(mif);
            if (objBounds == null) {
                objBounds = mif.getVisibleObjectBounds(desktop);
                cache.put(mif, objBounds);
            }
            // Null when o has no entry among the frame's visible object bounds.
            return (Rectangle)objBounds.get(o);
        }

        protected void paintComponent(Graphics g) {
            // Draws on a copy of the graphics so colour and stroke changes do not reach other
            // painting; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D)g.create();
            g2.setColor(new Color(0, 128, 0));
            g2.setStroke(new BasicStroke(1f));
            for (Iterator itr = segments.iterator(); itr.hasNext(); ) {
                Rectangle s = (Rectangle)itr.next();
                g2.drawLine(s.x, s.y, s.width, s.height);
            }
            if (rubberBand != null) {
                g2.setColor(Color.darkGray);
                // Dashed stroke: 3 pixels on, 3 off.
                g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 3f, 3f }, 0f));
                g2.drawRect(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);
            }
            g2.dispose();
        }
    }
}

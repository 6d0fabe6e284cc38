/*
 * Displays one primary map as tracks: the configuration's track widgets and then the
 * context-dependent container are added to mapPanel, whose component is the scrollable
 * TracksPanel. setConfig tears these down and rebuilds them, and promptForDistributionThreshold
 * derives a configuration with an extra heat-map track and applies it the same way. Selection by
 * rectangle or point walks the widgets and writes their data into the viewer's global map model.
 * TrackLayout stacks the track components across the map axis, and TracksPanel makes them fill the
 * viewport along it. Because viewer is transient, init must run again after the frame is read back
 * from a session.
 */
package org.dorreto.cmtv;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.dorreto.cmtv.datamodel.DataWidgetModel;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.DefaultDataWidgetModel;
import org.dorreto.cmtv.datamodel.impl.DefaultMapModel;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.rendering.impl.ColorDistributionWidgetFactory;
import org.dorreto.cmtv.rendering.impl.DefaultLinearMapWidgetContainer;
import org.dorreto.cmtv.services.InclusionRuleTransformation;
import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.ServiceRegistry;
import org.dorreto.cmtv.services.Transformation;
import org.dorreto.cmtv.style.MapDisplayConfiguration;
import org.dorreto.isys.objectmodel.LinearObject;

/**
 * A frame showing one map with the tracks its display configuration builds.
 */
public class MapInternalFrame extends JInternalFrame implements RectangleDragCallback {

    /** Container on the primary map that receives the context-dependent tracks. */
    public LinearMapWidgetContainer contextDependentContainer;

    LinearObject primaryMap;
    /**
     * Filled in the constructor with only the primary map's contents taken from the viewer's
     * model.
     */
    DefaultMapModel mapModel;
    DataWidgetModel localDataWidgetModel = new DefaultDataWidgetModel();
    MapDisplayConfiguration config;
    /**
     * Swing component hosting the track components; it is the component of mapPanel and the only
     * thing put in the scroll pane.
     */
    TracksPanel tracksPanel = new TracksPanel();
    JPanel contextPanel = new JPanel();
    DefaultLinearMapWidgetContainer mapPanel;
    /**
     * The track widgets added by the last setConfig, kept so the next setConfig removes exactly
     * those from mapPanel.
     */
    List tracks = new ArrayList();
    /**
     * Null after deserialization until init is called again.
     */
    transient CompMapViewer viewer;

    public MapInternalFrame(LinearObject map, CompMapViewer viewer, MapDisplayConfiguration cfg) {
        // Title is the map's string form; the four flags make the frame resizable, closable,
        // maximizable and iconifiable.
        super(String.valueOf(map), true, true, true, true);
        primaryMap = map;
        mapModel = new DefaultMapModel();
        // Only the primary map is taken from the viewer's model.
        mapModel.addContents(viewer.getMapModel(), Collections.singleton(map));
        mapPanel = new DefaultLinearMapWidgetContainer(map, tracksPanel, false);
        mapPanel.setMapAxisMargins(DefaultLinearMapWidgetContainer.DEFAULT_MARGIN, DefaultLinearMapWidgetContainer.DEFAULT_MARGIN);
        contextDependentContainer = new DefaultLinearMapWidgetContainer(map, contextPanel, false);
        // Non-opaque so the tracks panel's background shows behind the context-dependent tracks.
        contextPanel.setOpaque(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(tracksPanel), BorderLayout.CENTER);
        init(viewer);
        setConfig(cfg);
    }

    /**
     * Re-attaches the frame to the viewer (also after the frame was read from a session).
     */
    public void init(CompMapViewer viewer) {
        this.viewer = viewer;
        // Each listener is removed before it is added, so calling init again leaves one
        // registration per panel instead of duplicates; removing one not yet registered does
        // nothing.
        java.awt.event.MouseAdapter a = viewer.getMainFrame().getInternalFrameMouseAdapter();
        Component[] targets = new Component[] { tracksPanel, contextPanel };
        for (int i = 0; i < targets.length; i++) {
            targets[i].removeMouseListener(a);
            targets[i].removeMouseMotionListener(a);
            targets[i].addMouseListener(a);
            targets[i].addMouseMotionListener(a);
        }
    }

    public LinearObject getPrimaryMap() {
        return primaryMap;
    }

    /** The frame's own map model; it listens to the global one. */
    public MapModel getMapModel() {
        return mapModel;
    }

    public DataWidgetModel getLocalDataWidgetModel() {
        return localDataWidgetModel;
    }

    /** The frame's top container; the tracks are its children. */
    public LinearMapWidgetContainer getMapPanel() {
        return mapPanel;
    }

    public MapDisplayConfiguration getConfig() {
        return config;
    }

    /**
     * Rebuilds the tracks from the configuration; the context-dependent container stays last.
     */
    public void setConfig(MapDisplayConfiguration cfg) {
        config = cfg;
        // The old tracks and the context container are removed first so that re-adding the
        // container after the new tracks keeps it last.
        for (Iterator itr = tracks.iterator(); itr.hasNext(); ) {
            mapPanel.removeLinearMapWidget((LinearMapWidget)itr.next());
        }
        mapPanel.removeLinearMapWidget(contextDependentContainer);
        tracks.clear();
        mapPanel.setHorizontal(cfg.isHorizontal());
        mapPanel.setFlipped(cfg.isFlipped());
        // Fresh layouts are installed because a TrackLayout's orientation is fixed when it is
        // constructed.
        tracksPanel.setLayout(new TrackLayout(cfg.isHorizontal()));
        contextPanel.setLayout(new TrackLayout(cfg.isHorizontal()));
        List containers = cfg.getMappedObjectContainers(this);
        for (Iterator itr = containers.iterator(); itr.hasNext(); ) {
            LinearMapWidget track = (LinearMapWidget)itr.next();
            // Recorded so the next setConfig can remove this track.
            tracks.add(track);
            mapPanel.addLinearMapWidget(track);
        }
        mapPanel.addLinearMapWidget(contextDependentContainer);
        // Revalidate lays the new set of track components out again, then repaint draws them.
        tracksPanel.revalidate();
        tracksPanel.repaint();
    }

    // ---- selection

    /**
     * Selects the data of the widgets the rectangle (in this frame's coordinates) touches.
     */
    public void rectangleDragCompleted(Rectangle rect) {
        // A set, so data shown by several touched widgets is passed once.
        Collection data = new HashSet();
        for (Iterator itr = leafWidgets().iterator(); itr.hasNext(); ) {
            LinearMapWidget w = (LinearMapWidget)itr.next();
            Component c = w.getComponent();
            // Widgets that are not on screen, hidden, or inside an unselectable container are
            // ignored.
            if (c == null || !c.isShowing() || !w.isVisible() || !isPickable(w)) {
                continue;
            }
            // getBounds is in the parent's coordinates, so the rectangle is converted from the
            // parent into this frame's space to compare with rect.
            Rectangle r = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), this);
            if (r.intersects(rect)) {
                data.addAll(w.getData());
            }
        }
        MapModel global = viewer.getMapModel();
        // The selection is cleared even when nothing is hit, so dragging over empty space
        // deselects everything.
        global.clearSelection();
        if (data.size() > 0) {
            global.setSelectionState(data, true);
        }
    }

    /**
     * Selects the data of the pickable widget at p (this frame's coordinates) in place of the
     * selection; toggle flips that widget's data instead. Elsewhere the selection is cleared unless
     * toggle.
     */
    void selectAt(Point p, boolean toggle) {
        // Hit-tested in tracksPanel coordinates, the space mapPanel's widgets are placed in.
        LinearMapWidget w = mapPanel.getWidget(SwingUtilities.convertPoint(this, p, tracksPanel));
        MapModel global = viewer.getMapModel();
        // A container returned by the hit test is never picked, only leaf widgets.
        boolean pickable = w != null && !(w instanceof LinearMapWidgetContainer) && isPickable(w);
        if (!toggle) {
            global.clearSelection();
        }
        if (pickable) {
            // Without toggle the cleared selection gets the widget's data set true; with toggle a
            // selected widget's data becomes false and an unselected one's true, leaving other
            // selections alone.
            global.setSelectionState(w.getData(), !toggle || !w.isSelected());
        }
    }

    /** A widget is pickable when it and all its containers are selectable. */
    static boolean isPickable(LinearMapWidget w) {
        // Walks up through getParent until null; a selectable leaf inside an unselectable track is
        // not pickable.
        for (LinearMapWidget x = w; x != null; x = x.getParent()) {
            if (!x.isSelectable()) {
                return false;
            }
        }
        return true;
    }

    /** Selects the map and all its mapped objects. */
    void selectAll() {
        Collection data = new ArrayList();
        // The map's mapped objects may be null, in which case only the map itself is selected; the
        // existing selection is not cleared first.
        Collection mos = mapModel.getMappedObjectsForMap(primaryMap);
        if (mos != null) {
            data.addAll(mos);
        }
        data.add(primaryMap);
        viewer.getMapModel().setSelectionState(data, true);
    }

    /** The widgets below the tracks that are not containers. */
    List leafWidgets() {
        List retval = new ArrayList();
        collectLeaves(mapPanel, retval);
        return retval;
    }

    /**
     * Depth first in child order; containers are descended into and never added themselves.
     */
    private static void collectLeaves(LinearMapWidgetContainer c, List out) {
        LinearMapWidget[] children = c.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof LinearMapWidgetContainer) {
                collectLeaves((LinearMapWidgetContainer)children[i], out);
            } else {
                out.add(children[i]);
            }
        }
    }

    /**
     * For each datum shown by a widget that is at least partly visible, the union of those
     * widgets' bounds in dest's coordinates.
     */
    Map getVisibleObjectBounds(Component dest) {
        Map retval = new HashMap();
        for (Iterator itr = leafWidgets().iterator(); itr.hasNext(); ) {
            LinearMapWidget w = (LinearMapWidget)itr.next();
            Component c = w.getComponent();
            // getVisibleRect needs a JComponent; an empty visible rectangle means the widget is
            // scrolled out of view.
            if (!(c instanceof JComponent) || !c.isShowing() || !w.isVisible() || ((JComponent)c).getVisibleRect().isEmpty()) {
                continue;
            }
            // The whole component's bounds are converted, not just its visible part.
            Rectangle r = SwingUtilities.convertRectangle(c, new Rectangle(0, 0, c.getWidth(), c.getHeight()), dest);
            for (Iterator itr2 = w.getData().iterator(); itr2.hasNext(); ) {
                Object o = itr2.next();
                Rectangle old = (Rectangle)retval.get(o);
                // Bounds of one datum shown twice are merged, e.g. (0,0,10,5) and (20,0,10,5) give
                // (0,0,30,5).
                retval.put(o, old == null ? r : old.union(r));
            }
        }
        return retval;
    }

    // ---- distribution threshold

    /**
     * Asks for a distribution threshold; the resulting filter is registered as an inclusion rule
     * and shown in this frame as a heat-map track of the distributions passing it.
     */
    void promptForDistributionThreshold() {
        // The dialog is given the primary map's minimum and maximum coordinates as its range.
        DistributionThresholdDialog d = new DistributionThresholdDialog(viewer.getMainFrame(), "Distribution threshold filter for " + primaryMap,
                                                                        true, MapUtils.getMinimumMapCoordinate(primaryMap), MapUtils.getMaximumMapCoordinate(primaryMap));
        d.pack();
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        // The filter is built with converters that map other maps' coordinates onto the primary
        // map.
        DistributionThresholdFilter filter = d.getDistributionThresholdFilter(CompMapViewer.getInterMapCoordinateConversionManager().getCoordinateConvertersToMap(primaryMap));
        // Null here returns with the configuration unchanged.
        if (filter == null) {
            return;
        }
        try {
            // Registered under its description; an IllegalArgumentException on registration is
            // ignored, so the track is still added.
            ServiceRegistry.getInstance().registerService(filter.getDescription(), MappedObjectInclusionRule.class, filter);
        } catch (IllegalArgumentException e) { /* same filter already registered */ }
        MapDisplayConfiguration cfg = new MapDisplayConfiguration(config);
        // The new track uses the heat-map widget factory, keeps only objects passing the filter,
        // and orders widgets by scaling factor.
        cfg.addMappedObjectContainerConfiguration(new LinearMapWidgetFactory[] { new ColorDistributionWidgetFactory() },
                                                  new Transformation[] { new InclusionRuleTransformation(filter) },
                                                  new Transformation[] {}, null,
                                                  new Comparator[] { new SerializableScalingFactorComparator() });
        // Rebuilds every track, the new heat-map track among them.
        setConfig(cfg);
    }

    /** Orders distribution widgets by scaling factor; serializable for the session save. */
    static class SerializableScalingFactorComparator extends ScalingFactorComparator implements Serializable {
    }

    /**
     * The panel holding the tracks; it fills the viewport along the map axis and scrolls across.
     */
    static class TracksPanel extends JPanel implements Scrollable {
        TracksPanel() {
            setBackground(CompMapViewer.DEFAULT_BACKGROUND);
        }
        boolean horizontal() {
            // False until a TrackLayout is installed; setConfig installs one.
            return getLayout() instanceof TrackLayout && ((TrackLayout)getLayout()).horizontal;
        }
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }
        public int getScrollableUnitIncrement(Rectangle r, int orientation, int direction) {
            return 10;
        }
        public int getScrollableBlockIncrement(Rectangle r, int orientation, int direction) {
            // A block scroll moves by the full visible extent in the scroll direction.
            return orientation == SwingConstants.VERTICAL ? r.height : r.width;
        }
        public boolean getScrollableTracksViewportWidth() {
            // Horizontal maps always stretch to the viewport width; vertical ones stretch only
            // when the viewport is wider than the tracks, otherwise they scroll sideways.
            return horizontal() || (getParent() != null && getParent().getWidth() > getPreferredSize().width);
        }
        public boolean getScrollableTracksViewportHeight() {
            // The mirror of the width rule: vertical maps always fill the height, horizontal ones
            // only when the viewport is taller than the tracks.
            return !horizontal() || (getParent() != null && getParent().getHeight() > getPreferredSize().height);
        }
    }

    /**
     * Lays the track components side by side across the map axis, each spanning the whole length
     * along it.
     */
    static class TrackLayout implements LayoutManager, Serializable {
        /**
         * Pixels left after each visible track.
         */
        static final int GAP = 4;
        boolean horizontal;

        TrackLayout(boolean horizontal) {
            this.horizontal = horizontal;
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * A track's extent across the axis: preferred height for horizontal maps, preferred width
         * for vertical ones.
         */
        private int thickness(Component c) {
            Dimension d = c.getPreferredSize();
            return horizontal ? d.height : d.width;
        }

        public void layoutContainer(Container parent) {
            Insets in = parent.getInsets();
            int pos = horizontal ? in.top : in.left;
            // Every track spans the parent's full inner length along the map axis.
            int length = horizontal ? parent.getWidth() - in.left - in.right : parent.getHeight() - in.top - in.bottom;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponent(i);
                if (!c.isVisible()) {
                    continue;
                }
                int t = thickness(c);
                if (horizontal) {
                    c.setBounds(in.left, pos, length, t);
                } else {
                    c.setBounds(pos, in.top, t, length);
                }
                // Tracks of thickness 20 and 30 with a zero inset are placed at 0 and 24, leaving
                // pos at 58.
                pos += t + GAP;
            }
        }

        public Dimension preferredLayoutSize(Container parent) {
            Insets in = parent.getInsets();
            int sum = 0;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponent(i);
                if (c.isVisible()) {
                    // A gap is counted after every visible track, the last included: thicknesses
                    // 20 and 30 sum to 58.
                    sum += thickness(c) + GAP;
                }
            }
            // The preferred length along the map axis is this constant, whatever the children
            // prefer.
            int along = DefaultLinearMapWidgetContainer.DEFAULT_PREFERRED_LENGTH;
            return horizontal ? new Dimension(along + in.left + in.right, sum + in.top + in.bottom)
                : new Dimension(sum + in.left + in.right, along + in.top + in.bottom);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }
    }
}

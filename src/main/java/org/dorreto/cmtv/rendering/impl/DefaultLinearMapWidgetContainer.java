package org.dorreto.cmtv.rendering.impl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.dorreto.cmtv.layout.MapLayoutManager;
import org.dorreto.cmtv.layout.impl.TilingMapLayoutManager;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainerListener;
import org.dorreto.isys.objectmodel.LinearObject;

/**
 * A LinearMapWidgetContainer drawn by the given AWT container: the children's components are its
 * direct children, placed by the MapLayoutManager (a TilingMapLayoutManager unless another is set)
 * whenever Swing lays the container out, and kept in
 * the order of the comparator (when one is set). The border's insets move the children away from
 * the border across the axis; along the axis the map scale ignores them so that tracks side by side
 * share one scale.
 */
public class DefaultLinearMapWidgetContainer extends DefaultLinearMapWidget implements LinearMapWidgetContainer {

    /**
     * Length along the axis a container without a parent asks Swing for.
     */
    public static final int DEFAULT_PREFERRED_LENGTH = 400;

    private Container container;
    private List children = new ArrayList();
    private MapLayoutManager layout;
    private Comparator comparator;
    /**
     * Margins along the axis until setMapAxisMargins is called, so objects at the map's ends stay
     * in view.
     */
    public static final int DEFAULT_MARGIN = 10;

    private int leadingMargin = DEFAULT_MARGIN, trailingMargin = DEFAULT_MARGIN;
    private Border border;
    private transient List containerListeners;

    public DefaultLinearMapWidgetContainer(LinearObject map, Container container, boolean selected) {
        super(map, container, selected);
        this.container = container;
        container.setLayout(new MapAxisSwingLayout(this));
    }

    public LinearMapWidget[] getChildren() {
        return (LinearMapWidget[])children.toArray(new LinearMapWidget[0]);
    }

    public void addLinearMapWidget(LinearMapWidget widget) {
        addLinearMapWidget(widget, null, -1);
    }

    /**
     * With a comparator set the child goes to its sorted place, else at index (the end when index
     * is out of range).
     */
    public void addLinearMapWidget(LinearMapWidget widget, Object constraints, int index) {
        if (comparator != null) {
            int lo = 0, hi = children.size();
            while (lo < hi) {
                int mid = (lo + hi) / 2;
                if (comparator.compare(children.get(mid), widget) <= 0) {
                    lo = mid + 1;
                } else {
                    hi = mid;
                }
            }
            index = lo;
        } else if (index < 0 || index > children.size()) {
            index = children.size();
        }
        children.add(index, widget);
        if (widget instanceof DefaultLinearMapWidget) {
            ((DefaultLinearMapWidget)widget).setParent(this);
        }
        widget.setHorizontal(isHorizontal());
        widget.setFlipped(isFlipped());
        if (widget.getComponent() != null) {
            container.add(widget.getComponent());
        }
        fireChildrenChanged(new LinearMapWidget[] {widget}, true);
        relayout();
    }

    public void removeLinearMapWidget(LinearMapWidget widget) {
        if (!children.remove(widget)) {
            return;
        }
        if (widget.getComponent() != null) {
            container.remove(widget.getComponent());
        }
        if (widget instanceof DefaultLinearMapWidget && widget.getParent() == this) {
            ((DefaultLinearMapWidget)widget).setParent(null);
        }
        fireChildrenChanged(new LinearMapWidget[] {widget}, false);
        relayout();
    }

    private void fireChildrenChanged(LinearMapWidget[] changed, boolean added) {
        if (containerListeners == null) {
            return;
        }
        Iterator itr = new ArrayList(containerListeners).iterator();
        while (itr.hasNext()) {
            LinearMapWidgetContainerListener l = (LinearMapWidgetContainerListener)itr.next();
            if (added) {
                l.linearMapWidgetsAdded(changed);
            } else {
                l.linearMapWidgetsRemoved(changed);
            }
        }
    }

    /**
     * Asks Swing to lay the container out again and repaint it.
     */
    protected void relayout() {
        if (container instanceof JComponent) {
            ((JComponent)container).revalidate();
        } else {
            container.invalidate();
        }
        container.repaint();
    }

    public Container getContainer() {
        return container;
    }

    public void setLayout(MapLayoutManager manager) {
        layout = manager;
        relayout();
    }

    /**
     * The layout manager set, else a TilingMapLayoutManager made on first use.
     */
    public MapLayoutManager getMapLayoutManager() {
        if (layout == null) {
            layout = new TilingMapLayoutManager(this);
        }
        return layout;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
        if (comparator != null) {
            Collections.sort(children, comparator);
            relayout();
        }
    }

    /**
     * The data of the children (nested containers give their contained data), each datum once.
     */
    public Collection getContainedData() {
        Collection retval = new HashSet();
        for (Iterator itr = children.iterator(); itr.hasNext(); ) {
            LinearMapWidget w = (LinearMapWidget)itr.next();
            retval.addAll(w instanceof LinearMapWidgetContainer ? ((LinearMapWidgetContainer)w).getContainedData() : w.getData());
        }
        return retval;
    }

    public void addLinearMapWidgetContainerListener(LinearMapWidgetContainerListener listener) {
        if (containerListeners == null) {
            containerListeners = new ArrayList(3);
        }
        containerListeners.add(listener);
    }

    public void removeLinearMapWidgetContainerListener(LinearMapWidgetContainerListener listener) {
        if (containerListeners != null) {
            containerListeners.remove(listener);
        }
    }

    public void setMapAxisMargins(int leadingMarginSize, int trailingMarginSize) {
        leadingMargin = leadingMarginSize;
        trailingMargin = trailingMarginSize;
        relayout();
    }

    public int getLeadingMargin() {
        return leadingMargin;
    }

    public int getTrailingMargin() {
        return trailingMargin;
    }

    /**
     * On a JComponent the border is installed on it; null removes it.
     */
    public void setBorder(Border border) {
        this.border = border;
        if (container instanceof JComponent) {
            ((JComponent)container).setBorder(border);
        }
        relayout();
    }

    public Border getBorder() {
        if (container instanceof JComponent) {
            return ((JComponent)container).getBorder();
        }
        return border;
    }

    public void setHorizontal(boolean horizontal) {
        super.setHorizontal(horizontal);
        for (Iterator itr = children.iterator(); itr.hasNext(); ) {
            ((LinearMapWidget)itr.next()).setHorizontal(horizontal);
        }
        relayout();
    }

    public void setFlipped(boolean flipped) {
        super.setFlipped(flipped);
        for (Iterator itr = children.iterator(); itr.hasNext(); ) {
            ((LinearMapWidget)itr.next()).setFlipped(flipped);
        }
        relayout();
    }

    /**
     * Thickness the layout manager asks for, plus the border's insets across the axis.
     */
    public int getPreferredPixelSizeOrthogonalToMapAxis() {
        Insets in = container.getInsets();
        return getMapLayoutManager().getPreferredPixelSizeOrthogonalToMapAxis(this) + (isHorizontal() ? in.top + in.bottom : in.left + in.right);
    }

    /**
     * The innermost visible widget whose component holds the point; this container when no child
     * does.
     */
    public LinearMapWidget getWidget(Point p) {
        if (component == null || !component.contains(p)) {
            return null;
        }
        for (int i = children.size() - 1; i >= 0; i--) {
            LinearMapWidget child = (LinearMapWidget)children.get(i);
            Component c = child.getComponent();
            if (c == null || !c.isVisible() || !child.isVisible()) {
                continue;
            }
            LinearMapWidget w = child.getWidget(SwingUtilities.convertPoint(component, p, c));
            if (w != null) {
                return w;
            }
        }
        return this;
    }

    public Collection getData(Point p) {
        LinearMapWidget w = getWidget(p);
        if (w == null) {
            return Collections.EMPTY_SET;
        }
        if (w == this) {
            return getData();
        }
        return w.getData(SwingUtilities.convertPoint(component, p, w.getComponent()));
    }

    /**
     * Swing side of the container: lays the children out through the MapLayoutManager (then moves
     * them inside the border) and reports the thickness it needs.
     */
    static class MapAxisSwingLayout implements LayoutManager, Serializable {

        private DefaultLinearMapWidgetContainer owner;

        MapAxisSwingLayout(DefaultLinearMapWidgetContainer owner) {
            this.owner = owner;
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public void layoutContainer(Container parent) {
            owner.getMapLayoutManager().layoutContainer(owner);
            Insets in = parent.getInsets();
            int shift = (owner.isHorizontal() ? in.top : in.left);
            if (shift == 0) {
                return;
            }
            for (Iterator itr = owner.children.iterator(); itr.hasNext(); ) {
                LinearMapWidget child = (LinearMapWidget)itr.next();
                Component c = child.getComponent();
                if (c == null || !child.isVisible()) {
                    continue;
                }
                child.setPixelPositionOrthogonalToMapAxis(child.getPixelPositionOrthogonalToMapAxis() + shift);
                if (owner.isHorizontal()) {
                    c.setLocation(c.getX(), c.getY() + shift);
                } else {
                    c.setLocation(c.getX() + shift, c.getY());
                }
            }
        }

        public Dimension preferredLayoutSize(Container parent) {
            int ortho = owner.getPreferredPixelSizeOrthogonalToMapAxis();
            int along = (owner.getParent() == null ? DEFAULT_PREFERRED_LENGTH : 0);
            return (owner.isHorizontal() ? new Dimension(along, ortho) : new Dimension(ortho, along));
        }

        public Dimension minimumLayoutSize(Container parent) {
            int ortho = owner.getPreferredPixelSizeOrthogonalToMapAxis();
            return (owner.isHorizontal() ? new Dimension(0, ortho) : new Dimension(ortho, 0));
        }
    }
}

/*
 * Measures each visible child of a container in pixels along its map axis and stacks the children
 * into rows across it. measure turns each child's coordinate range (or the container's, when the
 * child has none) into a pixel span, widens it to the component's preferred length, then calls
 * assignRows, which subclasses override to spread children over rows. layoutContainer and
 * getPreferredPixelSizeOrthogonalToMapAxis both rerun measure, so the reported thickness and the
 * applied layout come from the same row assignment.
 */
package org.dorreto.cmtv.layout.impl;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dorreto.cmtv.geometry.MapCoordinateConverter;
import org.dorreto.cmtv.layout.MapLayoutManager;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.util.Tileable2;

/**
 *  Places each child along the map axis at the pixels of its map coordinates (at least as long as
 *  its component's preferred length, centred on them), all in one row, free to overlap; subclasses
 *  may spread them over rows (assignRows), keeping minGap pixels between children in a row. Rows
 *  are as thick as their thickest child, orthogonalGap pixels apart.
 */
public class DefaultMapAxisLayoutManager implements MapLayoutManager {

    /**
     * Not read in this class; a subclass copies it into each Placement's pad, which lengthens
     * getRight so that tiled neighbours keep this distance.
     */
    protected double minGap;

    /**
     * Added between consecutive rows only, never before the first row.
     */
    protected int orthogonalGap;

    /**
     *  fillOrthogonal (letting a single row take the container's whole thickness) is not
     *  supported; every caller passes false.
     */
    public DefaultMapAxisLayoutManager(double minGap, int orthogonalGap, boolean fillOrthogonal) {
        this.minGap = minGap;
        this.orthogonalGap = orthogonalGap;
    }

    /**
     *  A visible child with its pixel range along the axis, thickness and row.
     */
    protected static class Placement implements Tileable2 {
        LinearMapWidget child;
        int along;
        int size;
        int thickness;
        int row;
        /**
         * Extra length on the right end only; it stays 0 unless a subclass sets it, so getRight is
         * then along + size - 1.
         */
        double pad;

        public double getLeft() {
            return along;
        }

        public double getRight() {
            // Inclusive end: along 10 and size 5 end at 14, or at 16 with a pad of 2.
            return along + size - 1 + pad;
        }

        public int getRowsOccupied() {
            return 1;
        }

        public void setOffset(int i) {
            row = i;
        }

        public int getOffset() {
            return row;
        }
    }

    /**
     *  The placements of the visible children, in the container's order.
     */
    protected List measure(LinearMapWidgetContainer container) {
        List retval = new ArrayList();
        MapCoordinateConverter converter = container.getMapCoordinateConverter();
        LinearMapWidget[] children = container.getChildren();
        for (int i = 0; i < children.length; i++) {
            LinearMapWidget child = children[i];
            if (!child.isVisible()) {
                continue;
            }
            LinearObject map = child.getMap() != null ? child.getMap() : container.getMap();
            Number min = child.getMinimumMapCoordinate();
            Number max = child.getMaximumMapCoordinate();
            if (min == null) {
                min = container.getMinimumMapCoordinate();
            }
            if (max == null) {
                max = container.getMaximumMapCoordinate();
            }
            Placement p = new Placement();
            p.child = child;
            int from = 0;
            int to = 0;
            // Without a converter or either coordinate, from and to stay 0, giving a one-pixel
            // span at pixel 0.
            if (converter != null && min != null && max != null) {
                from = converter.getPixelForMapCoordinate(map, min, container);
                to = converter.getPixelForMapCoordinate(map, max, container);
            }
            // A flipped or inverted conversion can put max below min in pixels; swapping keeps
            // from as the lower end.
            if (to < from) {
                int t = from;
                from = to;
                to = t;
            }
            // Counts pixels inclusively: pixels 10 to 14 give size 5.
            int size = to - from + 1;
            Component comp = child.getComponent();
            if (comp != null) {
                Dimension pref = comp.getPreferredSize();
                int prefAlong = container.isHorizontal() ? pref.width : pref.height;
                if (prefAlong > size) {
                    // Centres the wider component on the span: a span of 5 starting at 10 with a
                    // preferred length of 11 moves from back by 3 to 7, covering 7 to 17.
                    from -= (prefAlong - size) / 2;
                    size = prefAlong;
                }
            }
            p.along = from;
            p.size = Math.max(1, size);
            // A negative preferred thickness counts as 0.
            p.thickness = Math.max(0, child.getPreferredPixelSizeOrthogonalToMapAxis());
            retval.add(p);
        }
        assignRows(retval);
        return retval;
    }

    /**
     *  Sets each placement's row; here all share row 0.
     */
    protected void assignRows(List placements) {
    }

    /**
     *  The thickness of each row.
     */
    private int[] rowThicknesses(List placements) {
        // The row count is the highest row index plus one; no placements give an empty array, so
        // the total thickness is 0.
        int rows = 0;
        for (Iterator itr = placements.iterator(); itr.hasNext(); ) {
            rows = Math.max(rows, ((Placement) itr.next()).row + 1);
        }
        int[] retval = new int[rows];
        for (Iterator itr = placements.iterator(); itr.hasNext(); ) {
            Placement p = (Placement) itr.next();
            retval[p.row] = Math.max(retval[p.row], p.thickness);
        }
        return retval;
    }

    private int total(int[] thicknesses) {
        int sum = 0;
        for (int r = 0; r < thicknesses.length; r++) {
            // Thicknesses 10, 6 and 8 with a gap of 1 sum to 10 + 7 + 9 = 26.
            sum += thicknesses[r] + (r > 0 ? orthogonalGap : 0);
        }
        return sum;
    }

    public void layoutContainer(LinearMapWidgetContainer container) {
        List placements = measure(container);
        int[] thicknesses = rowThicknesses(placements);
        int[] rowStarts = new int[thicknesses.length];
        for (int r = 1; r < thicknesses.length; r++) {
            // With thicknesses 10, 6 and 8 and a gap of 1, the rows start at 0, 11 and 18.
            rowStarts[r] = rowStarts[r - 1] + thicknesses[r - 1] + orthogonalGap;
        }
        for (Iterator itr = placements.iterator(); itr.hasNext(); ) {
            Placement p = (Placement) itr.next();
            // The widget's axis position and size are set even when it has no component to place.
            p.child.setPixelPositionAlongMapAxis(p.along);
            p.child.setPixelSizeAlongMapAxis(p.size);
            p.child.setPixelPositionOrthogonalToMapAxis(rowStarts[p.row]);
            p.child.setPixelSizeOrthogonalToMapAxis(p.thickness);
            Component comp = p.child.getComponent();
            if (comp == null) {
                continue;
            }
            if (container.isHorizontal()) {
                // For a horizontal map, x runs along the axis; for a vertical one, y does, and the
                // width and height swap.
                comp.setBounds(p.along, rowStarts[p.row], p.size, p.thickness);
            } else {
                comp.setBounds(rowStarts[p.row], p.along, p.thickness, p.size);
            }
        }
    }

    public int getPreferredPixelSizeOrthogonalToMapAxis(LinearMapWidgetContainer container) {
        return total(rowThicknesses(measure(container)));
    }

}

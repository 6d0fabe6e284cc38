/*
 * Decides whether a position on a map overlaps a bounding interval, converting the position's
 * coordinates between maps when the two lie on different maps. A complex position is split into
 * its components, which are tested one by one. A point or an interval is reduced to a low and a
 * high coordinate and compared with bounds as closed intervals.
 */
package org.dorreto.cmtv;

import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;
import org.dorreto.cmtv.geometry.impl.InterMapCoordinateConversionManager;
import org.dorreto.isys.objectmodel.ComplexLinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearIntervalPosition;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearPointPosition;

/**
 * Static helpers for positions on maps.
 */
public class MapPositionUtils {

    private MapPositionUtils() {}

    /**
     * True if pos overlaps bounds at least partly. A position on another map is first converted
     * into the coordinates of bounds' map through imcc; without a converter it does not overlap.
     */
    public static boolean isPartiallyContainedInInterval(LinearIntervalPosition bounds, LinearObjectPosition pos, InterMapCoordinateConversionManager imcc) {
        if (pos == null) {
            return false;
        }
        // A complex position overlaps as soon as any one component does; a null or empty component
        // array gives false.
        if (pos instanceof ComplexLinearObjectPosition) {
            LinearObjectPosition[] parts = ((ComplexLinearObjectPosition)pos).getComponentPositions();
            for (int i = 0; parts != null && i < parts.length; i++) {
                if (isPartiallyContainedInInterval(bounds, parts[i], imcc)) {
                    return true;
                }
            }
            return false;
        }
        double lo;
        double hi;
        if (pos instanceof LinearPointPosition) {
            // A point becomes a zero-length interval, so it overlaps when it lies inside bounds,
            // endpoints included.
            lo = hi = ((LinearPointPosition)pos).getCoordinate().doubleValue();
        } else if (pos instanceof LinearIntervalPosition) {
            lo = ((LinearIntervalPosition)pos).getStart().doubleValue();
            hi = ((LinearIntervalPosition)pos).getEnd().doubleValue();
        } else {
            return false;
        }
        LinearObject target = bounds.getLinearObject();
        LinearObject source = pos.getLinearObject();
        // Coordinates are converted only when both maps are known and differ; if either map is
        // null, the raw coordinates are compared.
        if (target != null && source != null && !target.equals(source)) {
            MapToMapCoordinateConverter c = imcc.getCoordinateConverterFromSourceToTarget(source, target);
            if (c == null) {
                return false;
            }
            lo = c.convertCoordinate(Double.valueOf(lo)).doubleValue();
            hi = c.convertCoordinate(Double.valueOf(hi)).doubleValue();
        }
        double bs = bounds.getStart().doubleValue();
        double be = bounds.getEnd().doubleValue();
        // Both pairs are ordered with min/max, so reversed intervals work, and touching ends count
        // as overlap. Example: pos [5, 2] against bounds [2, 10] gives 5 >= 2 and 2 <= 10, so
        // true; pos [11, 12] gives 11 > 10, so false.
        return Math.max(lo, hi) >= Math.min(bs, be) && Math.min(lo, hi) <= Math.max(bs, be);
    }
}

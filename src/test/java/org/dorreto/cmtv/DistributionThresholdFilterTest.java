package org.dorreto.cmtv;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.*;

import org.dorreto.cmtv.geometry.impl.LinearIntervalCoordinateConverter;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.impl.AggregateDistributionWidget;
import org.dorreto.isys.objectmodel.LinearObjectDistribution;
import org.dorreto.isys.objectmodel.impl.*;
import org.junit.Test;

/** The rule of DistributionThresholdFilter (the threshold dialog's and the aggregates' filter). */
public class DistributionThresholdFilterTest {

    static final LinearObjectImpl MAP = new LinearObjectImpl("M", 0, 100);

    static Object dist(double... coordValue) {
        Map values = new HashMap();
        for (int i = 0; i < coordValue.length; i += 2)
            values.put(new LinearPointPositionImpl(MAP, coordValue[i]), coordValue[i + 1]);
        return new LinearObjectDistributionImpl("d", new LinearIntervalPositionImpl(MAP, 0, 100), values);
    }

    static boolean passes(Number min, Number max, double threshold, boolean above, Object o) {
        return new DistributionThresholdFilter(min, max, threshold, above, null).isIncluded(o);
    }

    /** "above" needs a value in range at or over the threshold, "below" drops a value in range over it; bounds inclusive, null ones open; distributions only; range on converted coordinates. */
    @Test
    public void thresholdDirectionRangeAndConversion() {
        Object d = dist(10, 1, 50, 5, 90, 2), marker = new LinearlyLocatedObjectImpl("m", new LinearPointPositionImpl(MAP, 50));
        assertTrue(passes(null, null, 5, true, d));
        assertFalse(passes(null, null, 5.01, true, d));
        assertFalse(passes(0, 40, 5, true, d));
        assertTrue(passes(50, 50, 5, true, d));
        assertFalse(passes(null, null, 3, false, d));
        assertTrue(passes(null, null, 5, false, d));
        assertTrue(passes(0, 40, 3, false, d));
        assertTrue(passes(60, null, 3, false, d));
        assertFalse(passes(null, null, 0, true, dist()));
        assertTrue(passes(null, null, 0, false, dist()));
        assertFalse(passes(null, null, 0, true, marker) || passes(null, null, 0, false, marker));
        // With converters, the range applies to the coordinates converted by the distribution's map's converter
        Object shift = new LinearIntervalCoordinateConverter(BigDecimal.ZERO, BigDecimal.ONE, new BigDecimal(100));
        assertTrue(new DistributionThresholdFilter(140, 160, 5, true, Collections.singletonMap(MAP, shift)).isIncluded(d));
        assertFalse(new DistributionThresholdFilter(40, 60, 5, true, Collections.singletonMap(MAP, shift)).isIncluded(d));
        assertTrue(new DistributionThresholdFilter(40, 60, 5, true, Collections.singletonMap(new LinearObjectImpl("N", 0, 1), shift)).isIncluded(d));
    }

    /** The threshold track orders its widgets by scaling factor, smaller first; equal factors give opposite answers both ways. */
    @Test
    public void scalingFactorOrder() {
        Comparator c = new ScalingFactorComparator();
        LinearMapWidget a = new AggregateDistributionWidget(new LinearObjectDistribution[] { (LinearObjectDistribution) dist(10, 1) }, false, null);
        LinearMapWidget b = new AggregateDistributionWidget(new LinearObjectDistribution[] { (LinearObjectDistribution) dist(20, 2) }, false, null);
        assertEquals(-Integer.signum(c.compare(a, b)), Integer.signum(c.compare(b, a)));
        b.setProperty(PropertyConstants.SCALING_FACTOR_PROP, null, 2);
        assertTrue(c.compare(a, b) < 0 && c.compare(b, a) > 0);
    }
}

package org.dorreto.cmtv.geometry.impl;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.dorreto.isys.objectmodel.impl.LinearObjectImpl;
import org.dorreto.isys.objectmodel.impl.LinearPointPositionImpl;
import org.dorreto.isys.objectmodel.impl.LinearlyLocatedObjectImpl;
import org.junit.Test;

/** LinearIntervalMapToMapCoordinateConverter, the consensus map's converter type. */
public class LinearIntervalMapToMapCoordinateConverterTest {

    static LinearIntervalCoordinateConverter interval(int in, int ratio, int out) {
        return new LinearIntervalCoordinateConverter(BigDecimal.valueOf(in), BigDecimal.valueOf(ratio), BigDecimal.valueOf(out));
    }

    /** Members split the map into intervals: up to and at a member its left interval, past the last the last one; inverse by output coordinates. */
    @Test
    public void intervalChosenByMemberCoordinates() {
        LinearObjectImpl map = new LinearObjectImpl("A", 0, 100);
        LinearIntervalMapToMapCoordinateConverter c = new LinearIntervalMapToMapCoordinateConverter(
            new ArrayList(Arrays.asList(new LinearlyLocatedObjectImpl("m1", new LinearPointPositionImpl(map, 10)),
                                        new LinearlyLocatedObjectImpl("m2", new LinearPointPositionImpl(map, 50)))),
            new ArrayList(Arrays.asList(BigDecimal.valueOf(10), BigDecimal.valueOf(50))));
        // distinct slopes, so that a wrong interval shows
        c.setLinearIntervals(new ArrayList(Arrays.asList(interval(10, 1, 100), interval(50, 2, 300), interval(50, 3, 300))));
        double[][] inOut = { { 5, 95 }, { 10, 100 }, { 30, 260 }, { 50, 300 }, { 60, 330 } };
        for (double[] p : inOut) {
            assertEquals("convert " + p[0], p[1], c.convertCoordinate(Double.valueOf(p[0])).doubleValue(), 1e-9);
            assertEquals("inverse " + p[1], p[0], c.inverseConvertCoordinate(Double.valueOf(p[1])).doubleValue(), 1e-9);
        }
    }
}

package org.dorreto.cmtv.datamodel.impl;

import static org.junit.Assert.*;

import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.objectmodel.impl.LinearObjectImpl;
import org.dorreto.isys.objectmodel.impl.LinearPointPositionImpl;
import org.dorreto.isys.objectmodel.impl.LinearlyLocatedObjectImpl;
import org.junit.Test;

/** ConsensusMap's piecewise linear converters from input map to consensus coordinates, built from the anchors. */
public class ConsensusMapConvertersTest {

    final LinearObject a = new LinearObjectImpl("A", 0, 100), b = new LinearObjectImpl("B", 0, 200),
        c = new LinearObjectImpl("C", 0, 300), d = new LinearObjectImpl("D", 0, 50);
    final ConsensusMap cm = new ConsensusMap(new DefaultMapModel(), new LinearObject[] { a, b, c, d }, null);

    static LinearlyLocatedObject at(LinearObject map, double x) {
        return new LinearlyLocatedObjectImpl(map + "@" + x, new LinearPointPositionImpl(map, Double.valueOf(x)));
    }

    double conv(LinearObject map, double x) {
        return cm.toConsensusCoordinate(map, Double.valueOf(x)).doubleValue();
    }

    /** Between anchors interpolated, outside extrapolated with the end segments, inverse back; an anchor out of order on a map is skipped there only. */
    @Test
    public void anchorsGivePiecewiseLinearConverters() {
        cm.extendRange(0, 150);
        cm.addAnchor(15.0, new LinearlyLocatedObject[] { at(a, 10), at(b, 20) });
        cm.addAnchor(75.0, new LinearlyLocatedObject[] { at(a, 50), at(b, 100) });
        cm.addAnchor(20.0, new LinearlyLocatedObject[] { at(a, 60) });   // after 50 on A, before 75 in consensus
        cm.addAnchor(127.5, new LinearlyLocatedObject[] { at(a, 90), at(b, 160), at(d, 25) });
        cm.buildCoordinateConverters();
        assertEquals(75, conv(a, 50), 1e-9);
        assertEquals(45, conv(a, 30), 1e-9);
        assertEquals(88.125, conv(a, 60), 1e-9);     // 75 + 10 * 52.5 / 40, not 20
        assertEquals(0, conv(a, 0), 1e-9);
        assertEquals(140.625, conv(a, 100), 1e-9);
        assertEquals(101.25, conv(b, 130), 1e-9);
        MapToMapCoordinateConverter toA = (MapToMapCoordinateConverter) cm.getCoordinateConverters().get(a);
        assertEquals(70, toA.inverseConvertCoordinate(101.25).doubleValue(), 1e-6);
        // no anchor on C: its start meets the consensus start, scaled by the lengths; one on D: that scale through it
        assertEquals(0, conv(c, 0), 1e-9);
        assertEquals(75, conv(c, 150), 1e-9);
        assertEquals(127.5 + 5 * 3, conv(d, 30), 1e-9);
        LinearObject e = new LinearObjectImpl("E", 0, 100);
        assertNull(cm.toConsensusCoordinate(e, 5.0));
        cm.setMapToMapCoordinateConverter(e, a);
        assertEquals(45, conv(e, 30), 1e-9);
    }
}

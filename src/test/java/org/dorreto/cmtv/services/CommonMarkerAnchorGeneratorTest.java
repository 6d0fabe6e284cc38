/*
 * Feeds rows of corresponding point-located objects to CommonMarkerAnchorGenerator over maps A, B
 * and C, each 0..100. It checks that the anchors it keeps are free of crossings, ordered along the
 * maps and consistent on every shared map. Objects are labelled "map@x". The map and coord helpers
 * read back where an anchor lies.
 */
package org.dorreto.cmtv.services;

import static org.junit.Assert.*;

import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearPointPosition;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.objectmodel.impl.LinearIntervalPositionImpl;
import org.dorreto.isys.objectmodel.impl.LinearObjectImpl;
import org.dorreto.isys.objectmodel.impl.LinearPointPositionImpl;
import org.dorreto.isys.objectmodel.impl.LinearlyLocatedObjectImpl;
import org.junit.Test;

/** Consensus maps and the map comparison converters: the anchors CommonMarkerAnchorGenerator picks from correspondences. */
public class CommonMarkerAnchorGeneratorTest {

    final CommonMarkerAnchorGenerator gen = new CommonMarkerAnchorGenerator();
    final LinearObject a = new LinearObjectImpl("A", 0, 100), b = new LinearObjectImpl("B", 0, 100), c = new LinearObjectImpl("C", 0, 100);

    /**
     * Each object sits at point x on the given map.
     */
    static LinearlyLocatedObject at(LinearObject map, double x) {
        return new LinearlyLocatedObjectImpl(map + "@" + x, new LinearPointPositionImpl(map, Double.valueOf(x)));
    }

    /** A crossing correspondence, a one-map row and a row with an interval are dropped; rows come in map order along the maps. */
    @Test
    public void largestOrderPreservingSubsetInMapOrder() {
        // The first row lists B before A, and the result must still put A first. (a20,b55) crosses
        // (a30,b30), (a40,b40) and (a50,b60), so dropping it keeps four rows. (a80) spans one map
        // and the interval row is not a point, so both go.
        LinearlyLocatedObject[][] rows = {
            { at(b, 60), at(a, 50) }, { at(a, 10), at(b, 12) }, { at(a, 20), at(b, 55) }, { at(a, 30), at(b, 30) },
            { at(a, 40), at(b, 40) }, { at(a, 80) },
            { new LinearlyLocatedObjectImpl("q", new LinearIntervalPositionImpl(a, 70, 75)), at(b, 70) } };
        LinearlyLocatedObject[][] anchors = gen.generateAnchors(new LinearObject[] { a, b }, rows);
        // Sorted by A, the kept anchors also increase on B: 12, 30, 40, 60.
        double[][] expected = { { 10, 12 }, { 30, 30 }, { 40, 40 }, { 50, 60 } };
        assertEquals(expected.length, anchors.length);
        for (int i = 0; i < expected.length; i++) {
            // Objects within an anchor follow the order of the maps array, so A comes first.
            assertEquals(a, anchors[i][0].getPositionOnLinearObject().getLinearObject());
            assertEquals(expected[i][0], coord(anchors[i][0]), 0);
            assertEquals(expected[i][1], coord(anchors[i][1]), 0);
        }
    }

    /** With three maps and rows on two of them, every two anchors sharing a map keep their order there. */
    @Test
    public void anchorsAgreePairwiseOnEverySharedMap() {
        // No three rows can be kept together. On A, row 3 (5) comes before row 1 (10). On B, row 1
        // comes before row 2. On C, row 2 (5) comes before row 3 (30). That is a cycle, so at most
        // two rows survive.
        LinearlyLocatedObject[][] rows = { { at(a, 10), at(b, 10) }, { at(b, 20), at(c, 5) }, { at(a, 5), at(c, 30) } };
        LinearlyLocatedObject[][] anchors = gen.generateAnchors(new LinearObject[] { a, b, c }, rows);
        assertEquals(2, anchors.length);
        for (int i = 0; i < anchors.length; i++)
            for (int j = i + 1; j < anchors.length; j++)
                for (LinearlyLocatedObject x : anchors[i])
                    for (LinearlyLocatedObject y : anchors[j])
                        if (map(x) == map(y))
                            assertTrue(x + " before " + y, coord(x) < coord(y));
    }

    /** Fewer than two usable correspondences give one anchor or none, not an error. */
    @Test
    public void fewerThanTwoAnchors() {
        LinearObject[] maps = { a, b };
        // One usable row yields one anchor.
        assertEquals(1, gen.generateAnchors(maps, new LinearlyLocatedObject[][] { { at(a, 1), at(b, 2) } }).length);
        // One row spans a single map, and the other uses C, which is not among the given maps, so
        // neither can be used.
        assertEquals(0, gen.generateAnchors(maps, new LinearlyLocatedObject[][] { { at(a, 1) }, { at(c, 1), at(b, 2) } }).length);
        assertEquals(0, gen.generateAnchors(maps, new LinearlyLocatedObject[0][]).length);
    }

    static LinearObject map(LinearlyLocatedObject o) {
        return o.getPositionOnLinearObject().getLinearObject();
    }

    static double coord(LinearlyLocatedObject o) {
        // Casts to a point position, which holds for every anchor because interval rows are
        // dropped.
        return ((LinearPointPosition) o.getPositionOnLinearObject()).getCoordinate().doubleValue();
    }
}

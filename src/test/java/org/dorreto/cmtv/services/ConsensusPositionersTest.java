/*
 * Builds a model with map A (0..100) and map B (0..200), plus a comparison holding five
 * correspondence rows. A consensus map is then made over both maps. ProportionalAnchorPositioner
 * places anchors, then InterAnchorMarkerPositioner places every other marker between them. Each
 * object made by at is recorded in objects, and the constructor hands that map to the model. That
 * map must therefore be declared before the row fields, whose initializers fill it before the
 * constructor body runs.
 */
package org.dorreto.cmtv.services;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.dorreto.cmtv.datamodel.impl.ConsensusMap;
import org.dorreto.cmtv.datamodel.impl.DefaultMapModel;
import org.dorreto.cmtv.datamodel.impl.NonTransitiveMapComparisonModel;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearPointPosition;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.objectmodel.impl.LinearObjectImpl;
import org.dorreto.isys.objectmodel.impl.LinearPointPositionImpl;
import org.dorreto.isys.objectmodel.impl.LinearlyLocatedObjectImpl;
import org.junit.Test;

/** The consensus positioners, ProportionalAnchorPositioner and InterAnchorMarkerPositioner. */
public class ConsensusPositionersTest {

    final LinearObject a = new LinearObjectImpl("A", 0, 100), b = new LinearObjectImpl("B", 0, 200);
    final DefaultMapModel model = new DefaultMapModel();
    /**
     * Maps each created object to its label. It is filled by at while the fields are initialized.
     */
    final Map objects = new HashMap();
    // anchors 1-3, a correspondence r4, a crossing r5, objects on one map only
    final LinearlyLocatedObject[] r1 = { at(a, 10), at(b, 20) }, r2 = { at(a, 50), at(b, 100) }, r3 = { at(a, 90), at(b, 160) },
        r4 = { at(a, 30), at(b, 70) }, r5 = { at(a, 80), at(b, 40) };
    final LinearlyLocatedObject onA = at(a, 70), onB = at(b, 130);
    final NonTransitiveMapComparisonModel mcm = new NonTransitiveMapComparisonModel("A vs B");
    /**
     * Set in the constructor only after the model and the comparison hold their data.
     */
    final ConsensusMap cm;

    public ConsensusPositionersTest() {
        model.addMaps(Arrays.asList(a, b));
        model.addMappedObjects(objects);
        mcm.addCorrespondences(new LinearlyLocatedObject[][] { r1, r2, r3, r4, r5 });
        cm = new ConsensusMap(model, new LinearObject[] { a, b }, mcm);
    }

    LinearlyLocatedObject at(LinearObject map, double x) {
        LinearlyLocatedObject o = new LinearlyLocatedObjectImpl(map + "@" + x, new LinearPointPositionImpl(map, Double.valueOf(x)));
        objects.put(o, o.toString());
        return o;
    }

    /** Anchors at the mean relative position on a map as long as the mean input length; a crossing anchor left out; none usable is an error. */
    @Test
    public void proportionalAnchors() {
        // r1 has relative positions 0.1 (10/100) and 0.1 (20/200), and the mean length is
        // (100+200)/2 = 150, giving 15. r2 has 0.5 and 0.5, giving 75. r3 has 0.9 and 0.8,
        // averaging 0.85, giving 127.5. r5 (0.8 on A, 0.2 on B) crosses r2 and r3, so it is left
        // out.
        new ProportionalAnchorPositioner().positionAnchors(cm, new LinearlyLocatedObject[][] { r1, r2, r5, r3 });
        LinearlyLocatedObject[] anchors = cm.getAnchors();
        assertEquals(3, anchors.length);
        assertEquals(15, coord(anchors[0]), 1e-9);
        assertEquals(75, coord(anchors[1]), 1e-9);
        assertEquals(127.5, coord(anchors[2]), 1e-9);
        assertEquals(150, cm.getEnd().doubleValue(), 1e-9);
        assertFalse(cm.isPlaced(r5[0]));
        ConsensusMap other = new ConsensusMap(new DefaultMapModel(), new LinearObject[] { a, b }, mcm);
        try {
            // Each row lies on one map only, so no anchor is possible. The failed call must leave
            // the consensus map without anchors.
            new ProportionalAnchorPositioner().positionAnchors(other, new LinearlyLocatedObject[][] { { r1[0] }, { r2[1] } });
            fail("no anchor on two maps");
        } catch (IllegalArgumentException expected) {
            assertEquals(0, other.getAnchors().length);
        }
    }

    /** A correspondence becomes one marker at the mean of its converted positions, lone objects are converted between the anchors, anchors are not repeated. */
    @Test
    public void interAnchorMarkers() {
        new ProportionalAnchorPositioner().positionAnchors(cm, new LinearlyLocatedObject[][] { r1, r2, r3 });
        new InterAnchorMarkerPositioner().positionMarkers(cm);
        Map sources = cm.getMarkerSources();
        // Seven marker sources: the three anchor rows once each, plus r4, r5, onA and onB.
        assertEquals(7, sources.size());
        // On A, 30 is halfway from anchor 10 (at 15) to anchor 50 (at 75), giving 45. On B, 70
        // lies 50/80 of the way from 20 (at 15) to 100 (at 75), giving 52.5.
        assertEquals(48.75, coordOf(sources, r4), 1e-9);   // (45 + 52.5) / 2
        // On A, 80 lies 30/40 of the way from 50 (at 75) to 90 (at 127.5), giving 114.375. On B,
        // 40 lies 20/80 of the way from 20 (at 15) to 100 (at 75), giving 30.
        assertEquals(72.1875, coordOf(sources, r5), 1e-9);  // (114.375 + 30) / 2
        // On A, 70 is halfway from 50 (at 75) to 90 (at 127.5). On B, 130 is halfway from 100 (at
        // 75) to 160 (at 127.5). Both give 101.25.
        assertEquals(101.25, coordOf(sources, new LinearlyLocatedObject[] { onA }), 1e-9);
        assertEquals(101.25, coordOf(sources, new LinearlyLocatedObject[] { onB }), 1e-9);
    }

    static double coordOf(Map markerSources, LinearlyLocatedObject[] row) {
        for (Object e : markerSources.entrySet()) {
            Map.Entry me = (Map.Entry) e;
            // A marker is matched by comparing its source row element by element with the given
            // row.
            if (Arrays.equals((Object[]) me.getValue(), row))
                return coord((LinearlyLocatedObject) me.getKey());
        }
        throw new AssertionError("no marker for " + Arrays.toString(row));
    }

    static double coord(LinearlyLocatedObject o) {
        return ((LinearPointPosition) o.getPositionOnLinearObject()).getCoordinate().doubleValue();
    }
}

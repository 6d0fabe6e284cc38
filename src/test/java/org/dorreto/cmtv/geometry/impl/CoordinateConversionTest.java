package org.dorreto.cmtv.geometry.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.stream.Collectors;

import org.dorreto.cmtv.datamodel.impl.DefaultMapModel;
import org.dorreto.cmtv.datamodel.impl.NonTransitiveMapComparisonModel;
import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;
import org.dorreto.cmtv.isys.CompMapViewerProvider;
import org.dorreto.isys.objectmodel.*;
import org.dorreto.isys.objectmodel.impl.*;
import org.dorreto.isys.system.*;
import org.dorreto.isys.util.CaseAndBlankFoldingMunger;
import org.junit.Test;

/** InterMapCoordinateConversionManager, its converters (Reference, LinearInterval, Inverting), MapCombinabilityManager. */
public class CoordinateConversionTest {

    static final LinearObject S = new LinearObjectImpl("S", 0, 100), T = new LinearObjectImpl("T", 0, 200);

    static double conv(MapToMapCoordinateConverter c, double x) {
        return c.convertCoordinate(x).doubleValue();
    }

    static NonTransitiveMapComparisonModel comparison(LinearObject a, LinearObject b, double... st) {
        NonTransitiveMapComparisonModel m = new NonTransitiveMapComparisonModel("m");
        for (int i = 0; i < st.length; i += 2)
            m.addCorrespondences(new LinearlyLocatedObject[][] { { new LinearlyLocatedObjectImpl("s" + st[i], new LinearPointPositionImpl(a, st[i])),
                                                                   new LinearlyLocatedObjectImpl("t" + st[i + 1], new LinearPointPositionImpl(b, st[i + 1])) } });
        return m;
    }

    /** A converter is kept under its target, with an inverse for the other direction; an equivalent map shares its canonical map's converters; unrelated maps have none. */
    @Test
    public void managerDirectionsAndEquivalences() {
        InterMapCoordinateConversionManager m = new InterMapCoordinateConversionManager();
        LinearObject s2 = new LinearObjectImpl("S2", 0, 100);
        LinearIntervalCoordinateConverter c = new LinearIntervalCoordinateConverter(BigDecimal.ZERO, new BigDecimal(2), BigDecimal.ZERO);
        m.addMapToMapCoordinateConverter(S, T, c, true);
        assertSame(c, m.getCoordinateConverterFromSourceToTarget(S, T));
        assertEquals(10, conv(m.getCoordinateConverterFromSourceToTarget(T, S), 20), 1e-9);
        assertEquals(10.5, conv(m.getCoordinateConverterFromSourceToTarget(T, S), 21), 1e-9);
        assertEquals(7, conv(m.getCoordinateConverterFromSourceToTarget(S, S), 7), 0);
        assertNull(m.getCoordinateConverterFromSourceToTarget(s2, T));
        m.setCoordinateEquivalence(s2, S);
        assertSame(c, m.getCoordinateConverterFromSourceToTarget(s2, T));
        assertSame(c, m.getCoordinateConvertersToMap(T).get(s2));
    }

    /** A converter from a comparison: consistent anchors only, piecewise between them, extended to the map ends, registered both ways, target anchors as basis; under two anchors none. */
    @Test
    public void converterBuiltFromComparisonAnchors() {
        InterMapCoordinateConversionManager m = new InterMapCoordinateConversionManager();
        assertNull(m.createSimpleCoordinateConverter(comparison(S, T, 10, 20), S, T));
        MapToMapCoordinateConverter c = m.createSimpleCoordinateConverter(comparison(S, T, 90, 160, 10, 20, 20, 190, 50, 100), S, T); // (20, 190) crosses
        double[][] inOut = { { 5, 10 }, { 30, 60 }, { 70, 130 }, { 95, 167.5 } };
        for (double[] p : inOut) {
            assertEquals(p[1], conv(c, p[0]), 1e-6);
            assertEquals(p[0], c.inverseConvertCoordinate(p[1]).doubleValue(), 1e-6);
        }
        try {
            c.convertCoordinate(-1);
            fail("before the first interval");
        } catch (IllegalArgumentException expected) { }
        assertSame(c, m.getCoordinateConverterFromSourceToTarget(S, T));
        assertEquals(70, conv(m.getCoordinateConverterFromSourceToTarget(T, S), 130), 1e-6);
        assertSame(T, ((ReferenceMapToMapCoordinateConverter) c).locateLinearIntervalPosition(new BigDecimal(60), false).getLinearObject());
        // before the first anchor the first segment's ratio goes on from that anchor: no jump at 10
        assertEquals(20, conv(new InterMapCoordinateConversionManager().createSimpleCoordinateConverter(comparison(S, T, 10, 30, 50, 110), S, T), 5), 1e-6);
        assertEquals(new HashSet(asList("t20.0", "t100.0", "t160.0")), ((Collection<Object>) m.getBasisMappedObjectsForCoordinateConverter(c)).stream().map(String::valueOf).collect(Collectors.toSet()));
    }

    /** For reference maps (of activated comparisons) converters are built on demand from the viewer's active comparisons. */
    @Test
    public void referenceMapConvertersFromActiveComparisons() {
        LinearObject s = new LinearObjectImpl("RS", 0, 100), t = new LinearObjectImpl("RT", 0, 200);
        InterMapCoordinateConversionManager m = new InterMapCoordinateConversionManager();
        assertNull(m.getCoordinateConverterFromSourceToTarget(s, t));
        CompMapViewerProvider.getInstance().getWrapper().getViewer().getActiveMapComparisonModel()
            .activateComparisonForMaps(comparison(s, t, 10, 20, 50, 100), asList(s, t));
        assertEquals(60, conv(m.getCoordinateConverterFromSourceToTarget(s, t), 30), 1e-6);
        assertTrue(m.getMapsWithDirectConversionToTarget(t).contains(s));
    }

    /** A map of the model whose IsysObject carries the name, with an object on it. */
    static LinearObject map(DefaultMapModel model, String name) {
        LinearObject m = new LinearObjectImpl(name, 0, 100);
        model.addMaps(Collections.singletonMap(m, new DefaultIsysObject(new IsysAttribute[] { new NameImpl(name), m })));
        model.addMappedObjects(Collections.singletonMap(new LinearlyLocatedObjectImpl("o", new LinearPointPositionImpl(m, 1)), "o"));
        return m;
    }

    /** MapCombinabilityManager: for a reference target, maps combinable (name folded) with a map converting to it are found and convert to the target through its converter; others not. */
    @Test
    public void combinableWithMapsConvertingToReferenceTarget() {
        InterMapCoordinateConversionManager imcc = new InterMapCoordinateConversionManager();
        MapCombinabilityManager mgr = new MapCombinabilityManager(imcc, new StringMunger[] { new CaseAndBlankFoldingMunger() });
        DefaultMapModel model = new DefaultMapModel();
        LinearObject target = map(model, "Target"), chr = map(model, "Chr 1"), chrOther = map(model, "chr1"), chr2 = map(model, "Chr 2");
        imcc.addMapToMapCoordinateConverter(chr, target, new LinearIntervalCoordinateConverter(BigDecimal.ZERO, new BigDecimal(2), BigDecimal.ZERO), false);
        Collection found = mgr.findCombinableMapsForReferenceMap(target, model, Collections.EMPTY_SET, model);
        assertTrue(found.contains(chrOther) && !found.contains(chr2));
        assertEquals(20, imcc.getCoordinateConverterFromSourceToTarget(chrOther, target).convertCoordinate(10).intValue());
        assertNull(imcc.getCoordinateConverterFromSourceToTarget(chr2, target));
    }
}

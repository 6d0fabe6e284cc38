package org.dorreto.cmtv.geometry.impl;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.*;

import org.dorreto.cmtv.datamodel.impl.DefaultMapModel;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.impl.*;
import org.dorreto.isys.system.*;
import org.dorreto.isys.util.CaseAndBlankFoldingMunger;
import org.junit.Test;

/** J29: MapCombinabilityManager, which decides which maps combineMaps overlays on a frame's map. */
public class MapCombinabilityManagerTest {

    final InterMapCoordinateConversionManager imcc = new InterMapCoordinateConversionManager();
    final MapCombinabilityManager mgr = new MapCombinabilityManager(imcc, new StringMunger[] { new CaseAndBlankFoldingMunger() });
    final DefaultMapModel model = new DefaultMapModel();

    /** A map of the model whose IsysObject carries the name, with an object on it. */
    LinearObject map(String name) {
        LinearObject m = new LinearObjectImpl(name, 0, 100);
        model.addMaps(Collections.singletonMap(m, new DefaultIsysObject(new IsysAttribute[] { new NameImpl(name), m })));
        model.addMappedObjects(Collections.singletonMap(new LinearlyLocatedObjectImpl("o", new LinearPointPositionImpl(m, 1)), "o"));
        return m;
    }

    /** J29: maps whose names group (case and blanks folded) are combinable and become coordinate-equivalent; the target only when asked for; others not. */
    @Test
    public void groupableMapsBecomeEquivalent() {
        LinearObject lg1 = map("LG1"), lg1b = map("lg 1"), lg2 = map("LG2");
        Collection found = mgr.findCombinableMaps(lg1, model);
        assertTrue(found.contains(lg1b) && !found.contains(lg2) && !found.contains(lg1));
        assertTrue(mgr.findCombinableMaps(lg1, model, false).contains(lg1));
        assertEquals(7, imcc.getCoordinateConverterFromSourceToTarget(lg1b, lg1).convertCoordinate(7).intValue());
        assertNull(imcc.getCoordinateConverterFromSourceToTarget(lg2, lg1));
    }

    /** J29: for a reference target, maps combinable with a map converting to it are found and convert to the target through its converter. */
    @Test
    public void combinableWithMapsConvertingToReferenceTarget() {
        LinearObject target = map("Target"), chr = map("Chr 1"), chrOther = map("chr1");
        imcc.addMapToMapCoordinateConverter(chr, target, new LinearIntervalCoordinateConverter(BigDecimal.ZERO, new BigDecimal(2), BigDecimal.ZERO), false);
        DefaultMapModel given = new DefaultMapModel();
        given.addContents(model); // as combineMaps: the global model and the source model
        assertTrue(mgr.findCombinableMapsForReferenceMap(target, given, Collections.EMPTY_SET, model).contains(chrOther));
        assertEquals(20, imcc.getCoordinateConverterFromSourceToTarget(chrOther, target).convertCoordinate(10).intValue());
    }
}

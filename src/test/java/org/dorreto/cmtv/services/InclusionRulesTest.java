package org.dorreto.cmtv.services;

import static org.junit.Assert.*;

import java.util.*;
import javax.swing.JPanel;

import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.rendering.impl.*;
import org.dorreto.isys.objectmodel.*;
import org.dorreto.isys.objectmodel.impl.*;
import org.dorreto.isys.system.*;
import org.junit.Test;

/** The inclusion rules behind the user-defined rules and the track filters. */
public class InclusionRulesTest {

    static final LinearObject MAP = new LinearObjectImpl("L", 0, 100);

    static LinearlyLocatedObject mo(String label) {
        return new LinearlyLocatedObjectImpl(label, new LinearPointPositionImpl(MAP, 5));
    }

    static IsysObject io(IsysAttribute... a) {
        return new DefaultIsysObject(a);
    }

    /** "of type" matches any of an object's Type values, "not of type" the others; rule and inverse are distinct keys. */
    @Test
    public void typeValueRuleAndItsInverse() {
        MappedObjectInclusionRule qtl = new TypeValueMappedObjectInclusionRule(new TypeImpl("QTL"), true);
        MappedObjectInclusionRule notQtl = new TypeValueMappedObjectInclusionRule(new TypeImpl("QTL"), false);
        IsysObject both = io(new TypeImpl("marker"), new TypeImpl("QTL")), marker = io(new TypeImpl("marker"));
        assertTrue(qtl.isIncluded(both) && !notQtl.isIncluded(both));
        assertTrue(!qtl.isIncluded(marker) && notQtl.isIncluded(marker) && notQtl.isIncluded(io()));
        assertFalse(qtl.isIncluded(mo("QTL")) || notQtl.isIncluded(mo("QTL")));
        Set keys = new HashSet(Arrays.asList(qtl, notQtl, new TypeValueMappedObjectInclusionRule(new TypeImpl("QTL"), true)));
        assertEquals(2, keys.size());
    }

    /** A filter keeps a mapped object when its rule includes one of the object's representations. */
    @Test
    public void transformationKeepsObjectsWhoseRepresentationIsIncluded() {
        LinearlyLocatedObject q = mo("q"), m = mo("m"), bare = mo("bare");
        Map reps = new HashMap();
        reps.put(q, io(new TypeImpl("QTL")));
        reps.put(m, io(new TypeImpl("marker")));
        GlobalMapModel.getInstance().addMappedObjects(reps);
        Transformation t = new InclusionRuleTransformation(new TypeValueMappedObjectInclusionRule(new TypeImpl("marker"), false));
        assertEquals(Arrays.asList(q), t.transform(Arrays.asList(q, m, bare)));
    }

    /** The copycat rule follows what its container shows now. */
    @Test
    public void copycatRuleFollowsTheContainersCurrentContent() {
        LinearlyLocatedObject a = mo("a");
        DefaultLinearMapWidgetContainer c = new DefaultLinearMapWidgetContainer(MAP, new JPanel(), false);
        MappedObjectInclusionRule rule = new CopycatMappedObjectInclusionRule(c);
        LabelWidget w = new LabelWidget(a, "a", false);
        c.addLinearMapWidget(w);
        assertTrue(rule.isIncluded(a) && !rule.isIncluded(mo("b")));
        c.removeLinearMapWidget(w);
        assertFalse(rule.isIncluded(a));
    }
}

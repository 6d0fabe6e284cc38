/*
 * Registers a label factory, a QTL inclusion transformation and a label comparator in the shared
 * ServiceRegistry. It builds a flipped display configuration with one track that uses them, writes
 * it as XML and reads it back. The assertions check that the XML holds ids instead of class names,
 * and that resolving the read track gives back the very objects that were registered. They also
 * check that an id with no service leaves the track not fully resolved while the known ids still
 * resolve.
 */
package org.dorreto.cmtv.style;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.io.*;
import java.util.Comparator;

import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.rendering.impl.LabelWidgetFactory;
import org.dorreto.cmtv.services.*;
import org.dorreto.isys.objectmodel.impl.TypeImpl;
import org.junit.Test;

/** A track configuration is written as registry ids and resolved back to the registered services. */
public class ContainerConfigurationTest {

    /**
     * Compares two objects by their string forms; its toString gives the same text it is
     * registered under below.
     */
    static class ByLabel implements Comparator, Serializable {
        public int compare(Object a, Object b) { return String.valueOf(a).compareTo(String.valueOf(b)); }
        public String toString() { return "by label"; }
    }

    /** The XML keeps ids only; resolve finds services by id or description; a missing id leaves it unresolved. */
    @Test
    public void xmlRoundTripResolvesIdsAndMissingIdStaysUnresolved() throws Exception {
        ServiceRegistry sr = ServiceRegistry.getInstance();
        LinearMapWidgetFactory labels = new LabelWidgetFactory();
        // The factory is registered under an id unlike the one the XML later holds, so the
        // assertSame after resolve can pass only if resolve also matches on the factory's
        // description.
        sr.registerService("labels under another id", LinearMapWidgetFactory.class, labels);
        Transformation qtls = new InclusionRuleTransformation(new TypeValueMappedObjectInclusionRule(new TypeImpl("QTL"), true));
        sr.registerService(qtls.getDescription(), Transformation.class, qtls);
        Comparator byLabel = new ByLabel();
        sr.registerService("by label", Comparator.class, byLabel);
        MapDisplayConfiguration cfg = new MapDisplayConfiguration();
        cfg.setFlipped(true);
        // One element in each array that is given; the two middle kinds of services are passed as
        // null.
        cfg.addMappedObjectContainerConfiguration(new LinearMapWidgetFactory[] {labels}, new Transformation[] {qtls},
                null, null, new Comparator[] {byLabel});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cfg.toXML(out);
        // The XML must not name the implementing class; on failure, the message shows the whole
        // XML.
        assertFalse(out.toString(), out.toString().contains("InclusionRuleTransformation"));

        MapDisplayConfiguration back = MapDisplayConfiguration.readConfiguration(new ByteArrayInputStream(out.toByteArray()));
        // Flipped survives the round trip, and the read configuration reports horizontal although
        // the test never set it.
        assertTrue(back.isFlipped() && back.isHorizontal());
        MappedObjectContainerDisplayConfiguration c = back.getMappedObjectContainerConfiguration(0);
        // Before resolve, only the registry ids are known.
        assertEquals(asList("Labels"), c.getLinearMapWidgetFactoryRegistryIds());
        c.resolve();
        assertTrue(c.isFullyResolved());
        assertSame(labels, c.getLinearMapWidgetFactories()[0]);
        assertSame(qtls, c.getGlobalDataTransforms()[0]);
        assertSame(byLabel, c.getComparators()[0]);
        // The first id matches no service. After resolve it is dropped, so the array has one
        // factory for two ids and isFullyResolved reports the gap.
        c.setLinearMapWidgetFactoryRegistryIds(asList("No such renderer", "Labels"));
        c.resolve();
        assertFalse(c.isFullyResolved());
        assertArrayEquals(new Object[] {labels}, c.getLinearMapWidgetFactories());
    }
}

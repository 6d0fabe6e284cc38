/*
 * Runs MapDisplayConfiguration.main, which the test expects to write defaultMapDisplay.xml in the
 * working directory, then reads that file back. The read configuration must be vertical with two
 * tracks, a markers track and a LOD track, each listing its widget-factory ids in order and one
 * transformation id.
 */
package org.dorreto.cmtv.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.dorreto.cmtv.rendering.impl.BarWidgetFactory;
import org.dorreto.cmtv.rendering.impl.ColorDistributionWidgetFactory;
import org.dorreto.cmtv.rendering.impl.LabelWidgetFactory;
import org.junit.Test;

/** MapDisplayConfiguration.main writes the default display style as XML. */
public class DefaultStyleMainTest {

    /** The written file reads back to the default style (markers track, LOD heat map track). */
    @Test
    public void mainWritesTheDefaultStyleReadableBack() throws Exception {
        // A relative path, so the file is resolved against the process's working directory; the
        // finally block removes it even when an assertion fails.
        File out = new File("defaultMapDisplay.xml");
        try {
            MapDisplayConfiguration.main(new String[0]);
            MapDisplayConfiguration c;
            try (InputStream in = new FileInputStream(out)) {
                c = MapDisplayConfiguration.readConfiguration(in);
            }
            assertFalse(c.isHorizontal());
            assertEquals(2, c.getMappedObjectContainerConfigurations().size());
            MappedObjectContainerDisplayConfiguration markers = c.getMappedObjectContainerConfiguration(0);
            // List equality checks order as well: bars then labels here, while the LOD track has
            // labels first, then colour distribution.
            assertEquals(Arrays.asList(BarWidgetFactory.REGISTRY_ID, new LabelWidgetFactory().getDescription()),
                         markers.getLinearMapWidgetFactoryRegistryIds());
            assertEquals(Arrays.asList("Genetic Markers"), markers.getGlobalDataTransformRegistryIds());
            MappedObjectContainerDisplayConfiguration lod = c.getMappedObjectContainerConfiguration(1);
            assertEquals(Arrays.asList(new LabelWidgetFactory().getDescription(), ColorDistributionWidgetFactory.REGISTRY_ID),
                         lod.getLinearMapWidgetFactoryRegistryIds());
            assertEquals(Arrays.asList("Trait LOD Maps"), lod.getGlobalDataTransformRegistryIds());
        } finally {
            out.delete();
        }
    }
}

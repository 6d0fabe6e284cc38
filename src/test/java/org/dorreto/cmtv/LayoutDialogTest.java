/*
 * Starts a viewer on two maps and opens View > "Customize layout", which shows one tab per track
 * of the style. The test sets the first track's renderer to Identifier labels, deletes the second
 * track after confirming, and applies the result to both selected frames while the default style
 * stays unchanged. "Set as default" then gives a new default, which a newly opened frame uses.
 */
package org.dorreto.cmtv;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.KeyEvent;
import javax.swing.*;

import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.rendering.impl.BarWidget;
import org.dorreto.cmtv.services.ServiceRegistry;
import org.dorreto.cmtv.style.MapDisplayConfiguration;
import org.junit.Test;

/** View > "Customize layout" (LayoutDialog): edit tracks, apply to the selected frames, set as default. */
public class LayoutDialogTest {

    /**
     * The registry name of the renderer chosen for the first track; it is also the first renderer
     * id expected afterwards.
     */
    static final String IDS = "Create labels for occurrences of Identifier";

    /** A changed renderer and a deleted track reach the selected frames on "Apply to selected", new frames after "Set as default". */
    @Test
    public void deleteTrackApplyToSelectedAndSetAsDefault() throws Exception {
        start("MAP-A1", "MAP-A2");
        waitFor("two map frames", () -> frames().length == 2);
        MapInternalFrame lg1 = frameFor("LG1"), lg2 = frameFor("LG2");
        MapDisplayConfiguration oldDefault = viewer().getDefaultMapDisplayConfiguration();
        assertEquals(2, viewer().getMainFrame().getSelectedFrames().length); // shown frames are selected

        clickMenu("View", "Customize layout");
        Window d = window("LayoutDialog");
        JTabbedPane tabs = find(d, JTabbedPane.class);
        // Two tabs, one per track of the default style.
        assertEquals(2, tabs.getTabCount());
        onEdt(() -> {
            tabs.setSelectedIndex(0);
            // the first track's first renderer (after its filter): "Colored Bars" -> Identifier labels
            ((JComboBox) all((Container) tabs.getComponentAt(0), JComboBox.class).get(1)).setSelectedItem(
                    ServiceRegistry.getInstance().getService(IDS, LinearMapWidgetFactory.class));
            // Selecting tab 1 makes its Delete button the showing one, which the loop below picks
            // by mnemonic D.
            tabs.setSelectedIndex(1);
        });
        for (Component b : all(d, JButton.class))
            if (((JButton) b).getMnemonic() == KeyEvent.VK_D && b.isShowing())
                SwingUtilities.invokeLater(() -> ((JButton) b).doClick(0)); // the confirmation is modal
        click(window("Delete Panel"), "Yes");
        waitFor("one tab", () -> tabs.getTabCount() == 1);
        click(d, "Apply to selected");
        waitFor("one track on both frames", () -> lg1.tracks.size() == 1 && lg2.tracks.size() == 1);
        // "Apply to selected" leaves the default untouched, which still has both tracks.
        assertSame(oldDefault, viewer().getDefaultMapDisplayConfiguration());
        assertEquals(2, oldDefault.getMappedObjectContainerConfigurations().size());
        String[] renderers = lg1.getConfig().getMappedObjectContainerConfiguration(0).getLinearMapWidgetFactoryRegistryIds().toArray(new String[0]);
        // The chosen renderer took the place of "Colored Bars", and "Labels" was kept.
        assertArrayEquals(new String[] {IDS, "Labels"}, renderers);
        // The 14 bars are gone and more than 14 other leaf widgets show instead.
        assertTrue(lg1.leafWidgets().size() > 14 && lg1.leafWidgets().stream().noneMatch(w -> w instanceof BarWidget));

        click(d, "Set as default");
        // "Set as default" installs a new configuration object rather than changing the old one.
        waitFor("new default", () -> viewer().getDefaultMapDisplayConfiguration() != oldDefault);
        MapInternalFrame[] opened = new MapInternalFrame[1];
        onEdt(() -> opened[0] = viewer().addMapDisplay(lg1.getPrimaryMap()));
        assertEquals(1, opened[0].tracks.size());
        // Cancel closes the dialog once the changes are applied and set as default.
        click(d, "Cancel");
        waitFor("dialog hidden", () -> !d.isShowing());
    }
}

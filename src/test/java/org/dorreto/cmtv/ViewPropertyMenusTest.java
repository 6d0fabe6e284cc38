/*
 * Drives the View menu's property commands through the running viewer and checks their effect on
 * the widgets of one map frame. The class starts one viewer for all its tests. Its rule file is
 * named by a system property before startup, so that rule is already active. Each test opens a
 * menu or dialog, sets values on the event thread, confirms, and polls until a widget's
 * foreground, font or bar width changes. It then unchecks the matching View check box, or clears
 * the selection, so that later tests see the defaults again.
 */
package org.dorreto.cmtv;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.util.Collections;
import javax.swing.*;

import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.impl.FileBasedNumberToColorConverter;
import org.junit.*;

/** View > "Set color/font...", "Set widget width...", "Set color map..." (for selected, for user-defined rule), rule files and check boxes. */
public class ViewPropertyMenusTest {

    @BeforeClass
    public static void startWithRuleProperty() throws Exception {
        // The property must be set before start() so the viewer can read the rule file while it
        // starts. The file's "description" line supplies the check box text that test 52 looks
        // for. Each rule line is tab separated: attribute type, value, property, setting.
        System.setProperty("org.dorreto.cmtv.FileBasedIsysAttributePropertyAssignmentRules",
                file("description\tStart rules\nMarkerName\tM03\tcolor\tblue\n").getPath());
        // Only one map is opened, which is why widget() can search frames()[0] alone.
        start("MAP-A1");
        waitFor("a map frame", () -> frames().length == 1);
    }

    /** The rule file named by the system property is active at start, its box checked. */
    @Test
    public void ruleFromSystemPropertyIsActiveAtStart() throws Exception {
        assertTrue(checkBox("Start rules").isSelected());
        assertEquals(Color.blue, fg("M03", "LabelWidget"));
    }

    /** A rule file loaded from the menu sets colour and width; unchecking its box restores them. */
    @Test
    public void ruleFileFromMenuAppliesAndUncheckingRestores() throws Exception {
        // The chosen file has a comment line and two rules: one colours marker M07 orange, the
        // other sets the width of every QTL to 20.
        clickMenu("View", "Load IsysAttribute-based property assignments from file");
        chooseFile(file("# highlights\ndescription\tMarker highlights\nMarkerName\tM07\tcolor\torange\n"
                + "Type\tQTL\torthogonal_size\t20\n"));
        waitFor("rule applied", () -> fg("M07", "LabelWidget").equals(Color.orange));
        // The value 20 comes from the orthogonal_size rule in the file; qPH1's bar is sized by the
        // Type rule, not by its name.
        assertEquals(20, size("qPH1"));
        // M08 has no rule, so it keeps black; this shows the rule is limited to the one marker
        // name.
        assertEquals(Color.black, fg("M08", "LabelWidget"));
        assertTrue(checkBox("Marker highlights").isSelected());
        // Clicking the check box item toggles the rule off; 68 expects the default bar width of 10
        // again.
        clickMenu("View", "Marker highlights");
        waitFor("defaults back", () -> fg("M07", "LabelWidget").equals(Color.black));
        assertEquals(10, size("qPH1"));
        assertFalse(checkBox("Marker highlights").isSelected());
    }

    /** Colour, font and width set on the selected widgets only (Reset first). */
    @Test
    public void colorFontAndWidthForSelected() throws Exception {
        select("M07");
        clickMenu("View", "Set color/font...", "for selected");
        Window d = window("Display Dialog");
        // Reset is checked first, so later values start from the editor's defaults rather than
        // from an earlier test's choice.
        reset(d);
        onEdt(() -> {
            find(d, JColorChooser.class).setColor(Color.green);
            for (Object c : all(d, JComboBox.class))
                if ("8".equals(((JComboBox) c).getItemAt(0))) ((JComboBox) c).setSelectedItem("14");
        });
        click(d, "OK");
        waitFor("colour applied", () -> fg("M07", "LabelWidget").equals(Color.green));
        assertEquals(14, widget("M07", "LabelWidget").getComponent().getFont().getSize());
        // The colour reaches the marker's bar as well as its label, while M01 (not selected) stays
        // black.
        assertEquals(Color.green, fg("M07", "BarWidget"));
        assertEquals(Color.black, fg("M01", "LabelWidget"));

        clickMenu("View", "Set widget width...", "for selected");
        Window w = window("Display Dialog");
        onEdt(() -> find(w, JSlider.class).setValue(37));
        click(w, "OK");
        waitFor("width applied", () -> size("M07") == 37);
        assertEquals(10, size("M01"));
        // The selection is cleared because all tests share one viewer; a leftover selection would
        // make the next "for selected" command hit M07 again.
        onEdt(() -> viewer().getMapModel().clearSelection());
    }

    /** A user-defined colour/font rule (Reset first) for the chosen type; the editor shows each type's stored style; unchecking restores the defaults. */
    @Test
    public void colorFontForUserDefinedRule() throws Exception {
        clickMenu("View", "Set color/font...", "for user-defined rule");
        Window d = window("Display Dialog");
        onEdt(() -> pick(d, "All objects of type QTL"));
        reset(d);
        onEdt(() -> find(d, JColorChooser.class).setColor(Color.magenta));
        click(d, "Text Color");
        click(window("Text Color Chooser"), "Cancel");
        click(d, "Bold");
        click(d, "OK");
        waitFor("rule applied", () -> fg("qPH1", "BarWidget").equals(Color.magenta));
        assertEquals(Color.magenta, fg("qPH1", "LabelWidget"));
        int style = DisplayDialog.DEFAULT_FONT.getStyle();
        assertEquals(style ^ Font.BOLD, widget("qPH1", "LabelWidget").getComponent().getFont().getStyle());
        // Markers keep their red bar colour, which shows the rule applies only to type QTL.
        assertEquals(Color.red, fg("M01", "BarWidget"));
        clickMenu("View", "Set color/font...", "for user-defined rule");
        window("Display Dialog");
        // Picking marker and pressing OK without other changes stores a rule too; the wait
        // succeeds once M01's bar is no longer red, and its font stays at the default style.
        onEdt(() -> pick(d, "All objects of type marker"));
        click(d, "OK");
        waitFor("markers' rule applied", () -> !fg("M01", "BarWidget").equals(Color.red));
        assertEquals(style, widget("M01", "LabelWidget").getComponent().getFont().getStyle());
        clickMenu("View", "User-defined font/color assignments");
        waitFor("defaults back", () -> fg("qPH1", "BarWidget").equals(Color.red));
        assertEquals(Color.black, fg("qPH1", "LabelWidget"));
    }

    /** Reset returns the colour/font editor to its starting values. */
    static void reset(Window d) throws Exception {
        // A fresh chooser's colour is the value Reset is expected to restore. The editor is set to
        // cyan first, so a Reset that did nothing would fail the check.
        Color start = new JColorChooser().getColor();
        onEdt(() -> find(d, JColorChooser.class).setColor(Color.cyan));
        click(d, "Reset");
        onEdt(() -> assertEquals(start, find(d, JColorChooser.class).getColor()));
    }

    /** A user-defined width rule sizes the chosen type's bars; unchecking its box restores the default width. */
    @Test
    public void widthForUserDefinedRule() throws Exception {
        clickMenu("View", "Set widget width...", "for user-defined rule");
        Window d = window("Display Dialog");
        onEdt(() -> {
            pick(d, "All objects of type marker");
            find(d, JSlider.class).setValue(25);
        });
        click(d, "OK");
        waitFor("rule applied", () -> size("M01") == 25);
        // qPH1 is a QTL, so its width stays at 10 while the marker rule sets 25.
        assertEquals(10, size("qPH1"));
        clickMenu("View", "User-defined widget width");
        waitFor("default width back", () -> size("M01") == 10);
    }

    /** A colour map file for the selected heat map, then for a user-defined rule; unchecking its box restores the default. */
    @Test
    public void colorMapForSelectedAndForUserDefinedRule() throws Exception {
        File good = file("0\tblack\n10\twhite\n");
        LinearMapWidget heat = widget("plant height LOD", "AggregateColorDistributionWidget");
        select("plant height LOD");
        clickMenu("View", "Set color map...", "for selected");
        chooseFile(good);
        // The reference kept on the next line lets the rule step require a different converter
        // instance, not just the same one still in place.
        waitFor("map set", () -> heat.getProperty("number_color_map") instanceof FileBasedNumberToColorConverter);
        Object forSelected = heat.getProperty("number_color_map");
        onEdt(() -> viewer().getMapModel().clearSelection());

        clickMenu("View", "Set color map...", "for user-defined rule");
        chooseFile(good);
        Window d = window("Select inclusion rules");
        onEdt(() -> pick(d, "All objects of type LOD"));
        click(d, "OK");
        waitFor("rule applied", () -> heat.getProperty("number_color_map") instanceof FileBasedNumberToColorConverter
                && heat.getProperty("number_color_map") != forSelected);
        // 1e9 lies far beyond the file's highest key, 10; the test expects the top entry's colour,
        // white.
        assertEquals(Color.white, ((FileBasedNumberToColorConverter) heat.getProperty("number_color_map")).getColor(1e9));
        clickMenu("View", "User-defined color maps");
        // An identity check against the widget's default value: unchecking must put back the
        // default object itself.
        waitFor("default map back", () -> heat.getProperty("number_color_map") == heat.getDefaultValue("number_color_map"));
    }

    /**
     * Selects the model object behind the label, using the first element of the widget's data, in
     * the map model on the event thread.
     */
    private static void select(String label) throws Exception {
        Object o = widget(label, "LabelWidget").getData().iterator().next();
        onEdt(() -> viewer().getMapModel().setSelectionState(Collections.singleton(o), true));
    }

    /**
     * Every list holding the text gets that row selected; lists without it are left alone.
     */
    private static void pick(Window w, String item) {
        for (Object l : all(w, JList.class))
            for (int i = 0; i < ((JList) l).getModel().getSize(); i++)
                if (item.equals(((JList) l).getModel().getElementAt(i)))
                    ((JList) l).setSelectedIndex(i);
    }

    /**
     * Searches only the menu at bar index 2 (the View menu in these tests); it returns null when
     * no check box has that text.
     */
    private static JCheckBoxMenuItem checkBox(String text) {
        for (Object o : all(viewer().getJMenuBar().getMenu(2), JCheckBoxMenuItem.class))
            if (text.equals(((JCheckBoxMenuItem) o).getText()))
                return (JCheckBoxMenuItem) o;
        return null;
    }

    private static Color fg(String label, String type) {
        return widget(label, type).getComponent().getForeground();
    }

    private static int size(String label) {
        return widget(label, "BarWidget").getPixelSizeOrthogonalToMapAxis();
    }

    /**
     * Widgets are matched by simple class name and by String.valueOf of their first data object. A
     * miss throws AssertionError, so a waitFor condition that calls this fails at once instead of
     * polling.
     */
    private static LinearMapWidget widget(String label, String type) {
        for (Object o : frames()[0].leafWidgets()) {
            LinearMapWidget w = (LinearMapWidget) o;
            if (w.getClass().getSimpleName().equals(type) && String.valueOf(w.getData().iterator().next()).equals(label))
                return w;
        }
        throw new AssertionError("no " + type + " for " + label);
    }
}

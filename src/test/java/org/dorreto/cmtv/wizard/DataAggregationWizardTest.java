package org.dorreto.cmtv.wizard;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.dorreto.cmtv.MapInternalFrame;
import org.dorreto.cmtv.MapListTable;
import org.dorreto.cmtv.isys.CompMapViewerWrapper;
import org.dorreto.cmtv.style.MapDisplayConfiguration;
import org.junit.Test;

/** Help > Common tasks wizard > Construct aggregate view, driven page by page; the style registry. */
public class DataAggregationWizardTest {

    /** Target loaded by identifier, maps to combine from a file, a style from the registry: the target's frame gets the aggregate track. */
    @Test
    public void aggregateViewOfTargetByIdWithMapsFromFile() throws Exception {
        start("MAP-A1");
        clickMenu("Help", "Common tasks wizard...");
        Window w = window("Choose a task");
        click(w, DataAggregationWizard.STEP_NAME);
        click(w, "Next >");
        click(w, LoadMapDataWizard.BY_ID);
        click(w, "Next >");
        JList svc = showing(w, JList.class);
        JTextField id = showing(w, JTextField.class);
        onEdt(() -> { svc.setSelectedIndex(0); id.setText("MAP-B1"); });
        click(w, "Next >");
        JTable targets = showing(w, MapListTable.class);
        onEdt(() -> targets.selectAll());
        click(w, "Next >");
        click(w, LoadMapDataWizard.FROM_FILE);
        click(w, "Next >");
        JComboBox format = showing(w, JComboBox.class);
        onEdt(() -> format.setSelectedIndex(1));
        click(w, "Choose file:");
        chooseFile(example("maps_a.txt"));
        click(w, "Next >");
        MapListTable combine = showing(w, MapListTable.class); // the file's map combinable with LG 1 (LG1, by name) is preselected
        assertEquals("[LG1]", combine.getSelectedMaps().toString());
        click(w, "Next >");
        JList styles = showing(w, JList.class);
        assertFalse(all(w, AbstractButton.class).stream().anyMatch(b -> "Finish".equals(((AbstractButton) b).getText()) && b.isEnabled()));
        onEdt(() -> styles.setSelectedValue("Default", false));
        click(w, "Finish");
        waitFor("aggregate track on LG 1", () -> frameFor("LG 1") != null && aggregate(frameFor("LG 1")) != null);
        assertEquals("Aggregate of 2 maps", aggregate(frameFor("LG 1")).getName());
        waitFor("wizard closed", () -> !w.isShowing());
    }

    /** A registry entry whose style file is missing is left out of the style page, later entries still offered, a line without '=' skipped; without a registry the page is empty and asks for a style. */
    @Test
    public void missingStyleRegistryEntryIsLeftOut() throws Exception {
        assertTrue(styles(Files.createTempDirectory("cmtv").toFile()).contains("STYLES [] Choose a visualization style"));
        File dir = Files.createTempDirectory("cmtv").toFile();
        File conf = new File(dir, "Components/cmtv/conf");
        conf.mkdirs();
        Files.copy(new File(MapDisplayConfiguration.DEFAULT_DISPLAY_CFG).toPath(), new File(dir, MapDisplayConfiguration.DEFAULT_DISPLAY_CFG).toPath());
        Files.write(new File(conf, "styleRegistry.txt").toPath(),
                    ("Missing=Components/cmtv/conf/missing.xml\nno entry\nDefault=" + MapDisplayConfiguration.DEFAULT_DISPLAY_CFG + "\n").getBytes());
        String out = styles(dir);
        assertTrue(out, out.contains("STYLES [Default] Choose a visualization style"));
    }

    /** What main prints when run in the directory. */
    private String styles(File dir) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                                       "-Dorg.dorreto.isys.mapFolder=" + new File("examples").getAbsolutePath(), getClass().getName())
            .directory(dir).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("main did not exit");
        }
        return new String(p.getInputStream().readAllBytes());
    }

    /** Run in the temporary directory of missingStyleRegistryEntryIsLeftOut: prints the styles the page offers and its validation. */
    public static void main(String[] args) throws Exception {
        CompMapViewerWrapper.main(new String[0]);
        DataAggregationWizard.ChooseVisualizationStylePage page = new DataAggregationWizard().new ChooseVisualizationStylePage();
        JList l = page.styleList;
        System.out.println("STYLES " + java.util.stream.IntStream.range(0, l.getModel().getSize()).mapToObj(i -> l.getModel().getElementAt(i)).toList() + " " + page.validateContents(null, null));
        System.exit(0);
    }

    private static Component aggregate(MapInternalFrame f) {
        return all(f, JPanel.class).stream().filter(c -> c.getName() != null && c.getName().startsWith("Aggregate of")).findFirst().orElse(null);
    }

    private static <T extends Component> T showing(Window w, Class<T> type) throws Exception {
        Object[] t = new Object[1];
        waitFor(type.getSimpleName(), () -> (t[0] = all(w, type).stream().filter(Component::isShowing).findFirst().orElse(null)) != null);
        return type.cast(t[0]);
    }
}

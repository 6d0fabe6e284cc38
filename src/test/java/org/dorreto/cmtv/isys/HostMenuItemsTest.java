package org.dorreto.cmtv.isys;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import javax.swing.*;

import org.dorreto.isys.objectmodel.LinearObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The host items the wrapper adds to File > Load. */
public class HostMenuItemsTest {

    @BeforeClass
    public static void startOnA1() throws Exception {
        start("MAP-A1");
        waitFor("a map frame", () -> frames().length == 1);
    }

    /** "Load data from file" > the parser's item reads the chosen file into the model; a malformed file is reported. */
    @Test
    public void loadDataFromFileWithTheHostParser() throws Exception {
        File bad = temp(".txt"), good = temp(".txt");
        Files.write(bad.toPath(), "map\tMAP-T1\tTest LG\t0\t10\nobject\tmarker\tT1\tnowhere\n".getBytes("UTF-8"));
        Files.write(good.toPath(), "map\tMAP-T1\tTest LG\t0\t10\nobject\tmarker\tT1\t2.5\nobject\tmarker\tT2\t7\n".getBytes("UTF-8"));
        clickMenu("File", "Load", "Load data from file", "Load data from CMTV text map");
        chooseFile(bad);
        Window msg = window("Message");
        assertTrue(String.valueOf(find(msg, JOptionPane.class).getMessage()).startsWith("Problem parsing file: " + bad.getName()));
        click(msg, "OK");
        assertNull(map("Test LG"));
        clickMenu("File", "Load", "Load data from file", "Load data from CMTV text map");
        chooseFile(good);
        waitFor("Test LG loaded", () -> map("Test LG") != null);
        assertEquals(new HashSet(Arrays.asList("T1", "T2")), new HashSet(labels("Test LG")));
    }

    /** "Retrieve list of maps available via ISYS Services": service list, table of maps not loaded yet, retrieval of the picked one. */
    @Test
    public void retrieveListedMapsThroughTheTablePicker() throws Exception {
        clickMenu("File", "Load", "Retrieve list of maps available via ISYS Services");
        pickService("list maps");
        assertFalse("a loaded map is not offered", pickRow("LG2").contains("LG1"));
        waitFor("LG2 retrieved", () -> map("LG2") != null && labels("LG2").size() == 9);
    }

    /** "Retrieve by Identifier via ISYS Service" retrieves the typed identifier, here the map MAP-A1 aligns to. */
    @Test
    public void retrieveByIdentifier() throws Exception {
        clickMenu("File", "Load", "Retrieve by Identifier via ISYS Service");
        pickService("retrieve map by identifier");
        Window input = window("Input");
        onEdt(() -> find(input, JTextField.class).setText("MAP-B1"));
        click(input, "OK");
        waitFor("LG 1 retrieved with its objects", () -> map("LG 1") != null && labels("LG 1").contains("X101"));
    }

    /** Chooses the service whose label contains the text in the service list dialog. */
    static void pickService(String labelPart) throws Exception {
        Window w = window("Select service implementations to execute");
        JList list = find(w, JList.class);
        onEdt(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (String.valueOf(list.getModel().getElementAt(i)).contains(labelPart)) list.setSelectedIndex(i);
        });
        click(w, "OK");
    }

    /** Picks the row named so in the table of listed maps; returns the names listed. */
    static List pickRow(String name) throws Exception {
        Window w = window("Listing of available maps");
        JTable t = find(w, JTable.class);
        List names = new ArrayList();
        for (int r = 0; r < t.getRowCount(); r++) names.add(t.getValueAt(r, 0));
        onEdt(() -> t.setRowSelectionInterval(names.indexOf(name), names.indexOf(name)));
        click(w, "OK");
        return names;
    }

    static LinearObject map(String name) {
        for (Object m : viewer().getMapModel().getAllMaps())
            if (name.equals(String.valueOf(m))) return (LinearObject) m;
        return null;
    }

    static List labels(String map) {
        List retval = new ArrayList();
        for (Object o : viewer().getMapModel().getMappedObjectsForMap(map(map))) retval.add(String.valueOf(o));
        return retval;
    }
}

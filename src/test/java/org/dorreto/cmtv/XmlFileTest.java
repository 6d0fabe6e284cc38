/*
 * Tests the viewer's CMTV XML load and save, both through the File menu on the shown viewer and by
 * calling readXML/writeXML on fresh viewers. describe() turns a map model into sorted text lines,
 * so two models are compared as lists of strings. The menu tests share one viewer started with two
 * maps, so they compare against a snapshot taken at the start of each test, or check with
 * containsAll. The round-trip test builds its own empty viewers so its expected list is exact.
 */
package org.dorreto.cmtv;

import static org.dorreto.cmtv.ViewerFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.DefaultMapModel;
import org.dorreto.cmtv.datamodel.impl.InversePWA;
import org.dorreto.isys.objectmodel.*;
import org.dorreto.isys.system.IsysObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** File > Load/Save CMTV XML, the round trip of its cases and its error path. */
public class XmlFileTest {

    /**
     * The distribution's values are listed in descending coordinate order (10, then 0). describe()
     * sorts them, so the expected line shows 0 first. Maps are referred to by id, m0 and m1, and
     * XNowhere's point names no map.
     */
    static final String CASES = "<cmtv version=\"1\">\n"
        + "<map id=\"m0\" name=\"XChr1\" start=\"0\" end=\"150.5\"><attribute type=\"Name\" value=\"XChr1\"/>"
        + "<attribute type=\"CrossName\" value=\"A x C\"/></map>\n"
        + "<map id=\"m1\" name=\"XChr1b\" start=\"0\" end=\"120\"/>\n"
        + "<object kind=\"located\" label=\"XM12\"><point map=\"m0\" coordinate=\"12.5\"/>"
        + "<attribute type=\"MarkerName\" value=\"XM12\"/><attribute type=\"Type\" value=\"marker\"/></object>\n"
        + "<object kind=\"located\" label=\"XQTL3\"><interval map=\"m0\" start=\"40\" end=\"55\"/></object>\n"
        + "<object kind=\"located\" label=\"XSplit\"><complex map=\"m1\"><point map=\"m1\" coordinate=\"3\"/>"
        + "<interval map=\"m1\" start=\"7\" end=\"9.25\"/></complex></object>\n"
        + "<object kind=\"located\" label=\"XNowhere\"><point coordinate=\"4\"/></object>\n"
        + "<object kind=\"distribution\" label=\"XLOD\"><interval map=\"m0\" start=\"0\" end=\"150\"/>"
        + "<value map=\"m0\" coordinate=\"10\" value=\"2.9\"/><value map=\"m0\" coordinate=\"0\" value=\"0.4\"/>"
        + "<attribute type=\"PhenotypicTraitName\" value=\"yield\"/></object>\n"
        + "<object kind=\"alignment\" label=\"Xaln1\"><interval map=\"m0\" start=\"10\" end=\"20\"/>"
        + "<located map=\"m1\"><interval map=\"m1\" start=\"12\" end=\"23\"/></located></object>\n"
        + "<object kind=\"alignment\" label=\"Xaln2\"><point map=\"m1\" coordinate=\"5\"/><located text=\"contig 7\"/></object>\n"
        + "</cmtv>\n";

    /**
     * Both maps stay loaded for every test; loads add to this model, so assertions compare against
     * a snapshot taken at the start of each test.
     */
    @BeforeClass
    public static void startViewer() throws Exception {
        start("MAP-A1", "MAP-B1");
    }

    /** File > Load > "Load maps from CMTV XML" adds the file's maps and objects to the viewer. */
    @Test
    public void loadMenuAddsMapsAndObjects() throws Exception {
        File f = write(CASES);
        clickMenu("File", "Load", "Load maps from CMTV XML");
        chooseFile(f);
        MapModel m = viewer().getMapModel();
        // The second map's line is the readiness signal; the check on the next line uses
        // containsAll because the model also holds the start-up maps.
        waitFor("maps read", () -> describe(m).contains("map XChr1b 0 120 []"));
        assertTrue(describe(m).containsAll(Arrays.asList("map XChr1 0 150.5 [CrossName=A x C, Name=XChr1]",
            "located XM12 XChr1:12.5 [MarkerName=XM12, Type=marker]", "alignment Xaln2 XChr1b:5 -> contig 7 null []")));
    }

    /** File > Save > "Save all to CMTV XML" writes everything; loading the file adds the same maps and objects again. */
    @Test
    public void saveMenuWritesAFileThatReadsBackToTheSameModel() throws Exception {
        MapModel m = viewer().getMapModel();
        List<String> before = describe(m);
        File f = temp(".xml");
        // The temp file is deleted so that a non-zero length proves the save wrote it.
        f.delete();
        clickMenu("File", "Save", "Save all to CMTV XML");
        chooseFile(f);
        waitFor("file written", () -> f.length() > 0);
        clickMenu("File", "Load", "Load maps from CMTV XML");
        chooseFile(f);
        // Loading the saved file adds copies, so the map count must double. For example, 2 maps
        // before means waiting for 4.
        waitFor("file read", () -> m.getAllMaps().size() == 2 * before.stream().filter(s -> s.startsWith("map ")).count());
        // The expected list is each earlier line twice, sorted like describe()'s output; this
        // requires a reload to add duplicates rather than merge with existing objects.
        List<String> twice = new ArrayList<>(before);
        twice.addAll(before);
        Collections.sort(twice);
        assertEquals(twice, describe(m));
    }

    /** Each case (point, interval, complex, no map, distribution values, alignments to a map and to text,
     * attributes, integer vs decimal numbers) is read as written, and written then read again unchanged. */
    @Test
    public void roundTripKeepsEveryCase() throws Exception {
        CompMapViewer v1 = fresh();
        v1.readXML(write(CASES));
        List<String> d1 = describe(v1.getMapModel());
        // The "inverse" line is not in the file; it is created for Xaln1, which aligns to map m1.
        // Xaln2 aligns only to text and gets none. 12.5 stays decimal while 0 and 120 print as
        // integers.
        assertEquals(Arrays.asList(
            "alignment Xaln1 XChr1:10-20 -> XChr1b XChr1b:12-23 []",
            "alignment Xaln2 XChr1b:5 -> contig 7 null []",
            "distribution XLOD XChr1:0-150 {XChr1:0=0.4, XChr1:10=2.9} [PhenotypicTraitName=yield]",
            "inverse Xaln1 XChr1b:12-23 -> XChr1 XChr1:10-20 []",
            "located XM12 XChr1:12.5 [MarkerName=XM12, Type=marker]",
            "located XNowhere null:4 []",
            "located XQTL3 XChr1:40-55 []",
            "located XSplit XChr1b:[XChr1b:3, XChr1b:7-9.25] []",
            "map XChr1 0 150.5 [CrossName=A x C, Name=XChr1]",
            "map XChr1b 0 120 []"), d1);
        // Both maps start at "0", so whichever map the iterator gives first must have kept an
        // Integer start.
        Object start = v1.getMapModel().getAllMaps().iterator().next();
        assertEquals(Integer.class, ((LinearObject) start).getStart().getClass());
        MapComparisonModel mcm = (MapComparisonModel) v1.getMapComparisonModels().iterator().next();
        // Only Xaln1 links two maps, which gives a single correspondence.
        assertEquals(1, mcm.getMapCorrespondences().length);
        File out = temp(".xml");
        v1.writeXML(out);
        CompMapViewer v2 = fresh();
        v2.readXML(out);
        assertEquals(d1, describe(v2.getMapModel()));
        assertEquals(1, v2.getMapComparisonModels().size());
    }

    /** Error path: a malformed file, a wrong root and a bad number show an error and add nothing. */
    @Test
    public void badFilesShowAnErrorAndAddNothing() throws Exception {
        MapModel m = viewer().getMapModel();
        List<String> before = describe(m);
        // The three cases are an unclosed map element, a root other than cmtv, and a decimal comma
        // in one coordinate of the otherwise valid CASES.
        String[] bad = { "<cmtv version=\"1\"><map id=\"m0\" name=\"Bad\" start=\"0\" end=\"9\"></cmtv>",
            "<maps><map id=\"m0\" name=\"Bad\" start=\"0\" end=\"9\"/></maps>",
            CASES.replace("coordinate=\"12.5\"", "coordinate=\"12,5\"") };
        for (String xml : bad) {
            clickMenu("File", "Load", "Load maps from CMTV XML");
            chooseFile(write(xml));
            java.awt.Window w = window("CMTV ERROR");
            click(w, "OK");
            waitFor("error closed", () -> !w.isShowing());
            // An unchanged description after each error shows that a failed load leaves the model
            // as it was, even when most of the file was valid.
            assertEquals(before, describe(m));
        }
    }

    private static CompMapViewer fresh() throws Exception {
        CompMapViewer[] v = new CompMapViewer[1];
        // Built on the event thread because the viewer is a Swing component; DefaultMapModel gives
        // it an empty model.
        onEdt(() -> v[0] = new CompMapViewer(new DefaultMapModel()));
        return v[0];
    }

    private static File write(String xml) throws Exception {
        File f = temp(".xml");
        Files.write(f.toPath(), xml.getBytes("UTF-8"));
        return f;
    }

    /** One sorted line per map and mapped object: kind, label, position, values, located object, attributes. */
    static List<String> describe(MapModel m) {
        List<String> out = new ArrayList<>();
        // Copies of the model's collections are iterated, so a change to them during the walk
        // can't disturb the loop.
        for (Object o : new ArrayList(m.getAllMaps())) {
            LinearObject map = (LinearObject) o;
            out.add("map " + map + " " + map.getStart() + " " + map.getEnd() + " " + attrs(m.getObjectRepresentationsForMap(map)));
        }
        for (Object o : new ArrayList(m.getAllMappedObjects())) {
            LinearlyLocatedObject mo = (LinearlyLocatedObject) o;
            // InversePWA is checked before PairwiseAlignment because inverse lines also carry the
            // "->" part, so they pass the PairwiseAlignment test too.
            String s = (mo instanceof InversePWA ? "inverse" : mo instanceof PairwiseAlignment ? "alignment"
                : mo instanceof LinearObjectDistribution ? "distribution" : "located") + " " + mo + " " + mo.getPositionOnLinearObject();
            if (mo instanceof LinearObjectDistribution) {
                // The TreeMap orders values by their position's string form, e.g. "XChr1:0" before
                // "XChr1:10", whatever order the file used.
                TreeMap<String, String> vals = new TreeMap<>();
                ((LinearObjectDistribution) mo).getDistributionValuesByPosition().forEach((k, v) -> vals.put(k.toString(), v.toString()));
                s += " " + vals;
            }
            if (mo instanceof PairwiseAlignment)
                s += " -> " + ((PairwiseAlignment) mo).getLocatedObject() + " " + ((PairwiseAlignment) mo).getPositionOnLocatedObject();
            out.add(s + " " + attrs(m.getObjectRepresentationsForMappedObject(mo)));
        }
        Collections.sort(out);
        return out;
    }

    /**
     * Only IsysObject representations count, and only the attribute classes in
     * XML_ATTRIBUTE_TYPES. The TreeSet sorts them as "Type=value", and null input yields [].
     */
    private static Set<String> attrs(Collection reps) {
        Set<String> out = new TreeSet<>();
        for (Object r : reps == null ? Collections.emptyList() : reps)
            if (r instanceof IsysObject)
                for (Class c : CompMapViewer.XML_ATTRIBUTE_TYPES)
                    for (Object a : ((IsysObject) r).getAttribute(c))
                        out.add(c.getSimpleName() + "=" + a);
        return out;
    }
}

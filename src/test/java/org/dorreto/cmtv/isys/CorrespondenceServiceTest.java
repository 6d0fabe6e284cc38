/*
 * Checks that determineCorrespondences turns rows of objects into groups of equivalent ones. The
 * first test uses the annotations of two real maps, fetched through the Isys service registry. The
 * second uses hand-built rows to pin down the pairing rules. The helpers get the service
 * component, build sets and one-marker objects, and read an object's marker name.
 */
package org.dorreto.cmtv.isys;

import static org.junit.Assert.*;

import java.util.*;

import org.dorreto.isys.objectmodel.MarkerName;
import org.dorreto.isys.objectmodel.impl.*;
import org.dorreto.isys.service.*;
import org.dorreto.isys.system.*;
import org.junit.Test;

/** IsysObjectCorrespondenceService.determineCorrespondences groups equivalent objects. */
public class CorrespondenceServiceTest {

    /** The objects of MAP-A1 and MAP-B1 correspond by their shared markers, one pair per marker. */
    @Test
    public void objectsOfTwoMapsCorrespondByTheirSharedMarkers() throws Exception {
        // The retrieval service comes from the Isys singleton. Each map's annotations become one
        // row of the input array.
        RetrieveAnnotatedLinearObjectService r = (RetrieveAnnotatedLinearObjectService)
            Isys.getInstance().getService(RetrieveAnnotatedLinearObjectService.class);
        // Each inner array is one row; correspondences are only ever formed across rows.
        Object[][] groups = svc().determineCorrespondences(new Object[][] {
            r.getAnnotatedLinearObject(new IdentifierImpl("MAP-A1")).getAnnotations().asCollection().toArray(),
            r.getAnnotatedLinearObject(new IdentifierImpl("MAP-B1")).getAnnotations().asCollection().toArray() });
        Set markers = new HashSet();
        for (Object[] g : groups) {
            // Each group must hold exactly one object from each map, and both must carry the same
            // marker name.
            assertEquals(2, g.length);
            assertEquals(marker(g[0]), marker(g[1]));
            markers.add(marker(g[0]));
        }
        // If the set is as large as the group count, no marker produced two groups, so there is
        // one pair per marker.
        assertEquals(groups.length, markers.size());
        assertEquals(new HashSet(Arrays.asList("M01", "M02", "M04", "M05", "M07", "M08", "M09", "M10", "M12")), markers);
    }

    /** Rule: a group holds its key and all its later-row matches; same-row objects, nulls and non-IsysObjects are never paired. */
    @Test
    public void groupsPairOnlyAcrossRowsAndSkipNonObjects() {
        IsysObject a = io("M1"), a2 = io("M1"), b = io("M1"), c = io("M1");
        // Row 0 mixes a, a null, a plain String and a2, which shares a's row. The null and the
        // String must be skipped. io("M9") has no partner in any other row.
        Object[][] groups = svc().determineCorrespondences(new Object[][] { { a, null, "M1", a2 }, { b, io("M9") }, { c } });
        Set got = new HashSet();
        for (Object[] g : groups) got.add(new HashSet(Arrays.asList(g)));
        assertEquals(groups.length, got.size());
        // Trace: a is a key and collects b and c from later rows, giving {a,b,c}. a2 gives
        // {a2,b,c}. b gives {b,c}. c is in the last row with no later matches, so it starts no
        // group, and M9 stays alone.
        assertEquals(new HashSet(Arrays.asList(set(a, b, c), set(a2, b, c), set(b, c))), got);
    }

    static DetermineCorrespondences svc() {
        // The first component registered for the DetermineCorrespondences interface is used as the
        // service under test.
        return (DetermineCorrespondences) ComponentStartTest.of(DetermineCorrespondences.class, IsysObjectCorrespondenceService.class).get(0);
    }

    static Set set(Object... o) {
        return new HashSet(Arrays.asList(o));
    }

    static IsysObject io(String marker) {
        return new DefaultIsysObject(new IsysAttribute[] { new MarkerNameImpl(marker) });
    }

    static String marker(Object io) {
        // Reads the first MarkerName attribute, so the object must carry at least one.
        return ((MarkerName) ((IsysObject) io).getAttribute(MarkerName.class).iterator().next()).getMarkerName();
    }
}

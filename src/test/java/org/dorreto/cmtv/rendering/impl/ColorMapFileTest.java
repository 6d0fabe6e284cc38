/*
 * Builds FileBasedNumberToColorConverter instances from colour map text written to temporary
 * files. It checks interpolated colours, the mapping onto thresholds, and the error raised for
 * each malformed case.
 */
package org.dorreto.cmtv.rendering.impl;

import static org.dorreto.cmtv.ViewerFixture.file;
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.*;

import org.junit.Test;

/** The colour map file format read by FileBasedNumberToColorConverter. */
public class ColorMapFileTest {

    /** Entries sorted by value, colours interpolated between them, end colours outside; thresholds stretch the range. */
    @Test
    public void interpolatesBetweenSortedEntriesAndStretchesToThresholds() throws Exception {
        // The text mixes a # comment, a blank line, unsorted values and three colour forms: r,g,b,
        // a colour name and hex. Fields are split by a space or a tab.
        FileBasedNumberToColorConverter c = new FileBasedNumberToColorConverter(file("# heat\n5 255,0,0\n\n0\tblue\n2.5\t#FFFF00\n"));
        assertEquals(Color.blue, c.getColor(-3));
        // 1.25 lies halfway from blue (0,0,255) at 0 to yellow (255,255,0) at 2.5. Each channel is
        // 127.5, which rounds to 128.
        assertEquals(new Color(128, 128, 128), c.getColor(1.25));
        assertEquals(Color.yellow, c.getColor(2.5));
        // 3.75 lies halfway from yellow at 2.5 to red at 5, so green falls from 255 to 127.5 and
        // rounds to 128.
        assertEquals(new Color(255, 128, 0), c.getColor(3.75));
        assertEquals(Color.red, c.getColor(99));
        // The entry range 0..5 is stretched onto 10..20. The value 15 maps to 2.5, which is
        // yellow, and 10 maps to 0, which is blue.
        c.setThresholds(10, 20);
        assertEquals(Color.yellow, c.getColor(15));
        assertEquals(Color.blue, c.getColor(10));
        // A null lower threshold leaves the lower end at 0, so 0..10 maps onto 0..5 and 5 becomes
        // 2.5.
        c.setThresholds(null, 10);
        assertEquals(Color.yellow, c.getColor(5));
    }

    /** Unreadable and malformed colour maps raise IOExceptions naming the line. */
    @Test
    public void malformedColourMapsAreRefused() throws Exception {
        // Each pair is the file text and a fragment its error message must contain. ":2:" names
        // the line that lacks a colour. 0.0 repeats the value 0.
        String[][] cases = {{"0\tblue\n1\n", ":2:"}, {"0\tblue\nten\tred\n", "not a number"},
            {"0\tblue\n1\tnot-a-colour\n", "unknown colour"}, {"0\tblue\n0.0\tred\n", "twice"}, {"# none\n", "no colour map entries"}};
        for (String[] c : cases)
            try {
                new FileBasedNumberToColorConverter(file(c[0]));
                fail("accepted: " + c[0]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        try {
            // A path that does not exist must also raise an IOException.
            new FileBasedNumberToColorConverter(new File("no/such/colours.txt"));
            fail("missing file read");
        } catch (IOException expected) {
        }
    }
}

/*
 * Captures System.out while MultiTreeMap.main runs, then compares the printed lines one by one
 * with the expected demonstration.
 */
package org.dorreto.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/** MultiTreeMap.main prints its own demonstration. */
public class MultiTreeMapMainTest {

    /** The demonstration's lines, one per step, with the multimap's results. */
    @Test
    public void mainPrintsTheDemonstration() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Autoflush is on, and UTF-8 is used for both writing and decoding, so the captured bytes
        // read back unchanged.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            MultiTreeMap.main(new String[0]);
        } finally {
            // Puts the real stream back even if main throws.
            System.setOut(old);
        }
        // \R splits on any line break, so the check holds with any platform separator. Removing a
        // pair that is not present gives null, and after everything is removed, get all gives null
        // and not an empty list.
        assertEquals(Arrays.asList(
            "values()=[1, 2, 3, 4]", "contains 2 = true", "contains 3 = true", "contains 4 = true",
            "orm={key1=[1, 2, 3], key2=[4]}", "get key1=1", "get all key1=[1, 2, 3]", "get key2=4",
            "remove (key1,2)=2", "remove (key1,88)=null",
            "get all key1 after single removal=[1, 3]", "get single key1 after single removal=1",
            "remove all 'key1'=[1, 3]", "get all key1 after remove all=null"),
            Arrays.asList(buf.toString("UTF-8").split("\\R")));
    }
}

// Stand-in for the isys host platform: the folder of map files its retrieval services serve.
package org.dorreto.isys.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dorreto.isys.objectmodel.Identifier;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.Name;
import org.dorreto.isys.system.IsysObject;

/**
 * The map files (names ending in ".txt", CMTV text map format) of the folder named by the
 * system property org.dorreto.isys.mapFolder (default "examples", relative to the working
 * directory). Parsed files are kept until they change on disk.
 */
public class MapFolder {

    public static final String FOLDER_PROPERTY = "org.dorreto.isys.mapFolder";

    private static final Map PARSED = new HashMap();   // File -> Object[]{Long lastModified, List}
    private static final Map HEADERS = new HashMap();  // File -> Object[]{Long lastModified, List}

    private MapFolder() {
    }

    public static File getFolder() {
        return new File(System.getProperty(FOLDER_PROPERTY, "examples"));
    }

    /**
     * The map files of the folder, sorted by name (none when the folder is missing).
     */
    public static File[] getMapFiles() {
        File[] files = getFolder().listFiles();
        if (files == null) {
            return new File[0];
        }
        ArrayList retval = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile() && files[i].getName().endsWith(".txt") && !files[i].getName().startsWith(".")) {
                retval.add(files[i]);
            }
        }
        File[] sorted = (File[]) retval.toArray(new File[0]);
        Arrays.sort(sorted);
        return sorted;
    }

    private static synchronized List read(File f, boolean headersOnly) throws Exception {
        Map cache = headersOnly ? HEADERS : PARSED;
        Object[] entry = (Object[]) cache.get(f);
        if (entry != null && ((Long) entry[0]).longValue() == f.lastModified()) {
            return (List) entry[1];
        }
        long modified = f.lastModified();
        Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
        List result;
        try {
            result = TextMapParser.parse(r, f.getPath(), headersOnly);
        } finally {
            r.close();
        }
        cache.put(f, new Object[] { Long.valueOf(modified), result });
        return result;
    }

    /**
     * The AnnotatedLinearObjects of one map file.
     */
    public static List getMaps(File f) throws Exception {
        return read(f, false);
    }

    /**
     * Map stubs (LinearObject, Name, Identifier, Description...) of every map in the folder.
     */
    public static List getMapStubs() throws Exception {
        ArrayList retval = new ArrayList();
        File[] files = getMapFiles();
        for (int i = 0; i < files.length; i++) {
            retval.addAll(read(files[i], true));
        }
        return retval;
    }

    /**
     * The map of the folder with this identifier, else with this name; null when none.
     */
    public static LinearObject findMap(String idOrName) throws Exception {
        List stubs = getMapStubs();
        IsysObject found = find(stubs, Identifier.class, idOrName);
        if (found == null) {
            found = find(stubs, Name.class, idOrName);
        }
        return (found == null) ? null : (LinearObject) found.getAttribute(LinearObject.class).iterator().next();
    }

    /**
     * The AnnotatedLinearObject of the folder whose map has this identifier; null when none.
     */
    public static AnnotatedLinearObject retrieve(String id) throws Exception {
        File[] files = getMapFiles();
        for (int i = 0; i < files.length; i++) {
            if (find(read(files[i], true), Identifier.class, id) != null) {
                return (AnnotatedLinearObject) find(read(files[i], false), Identifier.class, id);
            }
        }
        return null;
    }

    private static IsysObject find(Collection ios, Class attrClass, String value) {
        for (Iterator itr = ios.iterator(); itr.hasNext(); ) {
            IsysObject io = (IsysObject) itr.next();
            for (Iterator itr2 = io.getAttribute(attrClass).iterator(); itr2.hasNext(); ) {
                Object a = itr2.next();
                String s = (a instanceof Identifier) ? ((Identifier) a).getIdentifier() : ((Name) a).getName();
                if (value.equals(s)) {
                    return io;
                }
            }
        }
        return null;
    }
}

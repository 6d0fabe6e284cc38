// Stand-in for the isys host platform: parser of the "CMTV text map" file format.
package org.dorreto.isys.service;

/*
 * CMTV text map format (one file may hold several maps)
 * - UTF-8 text, one record per line, fields separated by TAB characters; blank lines and
 *   lines starting with '#' are ignored.
 * - A position is a number ("12.5", a point) or "start..end" ("10..14.5", an interval).
 * - Trailing Key=value fields add attributes; keys: Name, Description, Identifier, MarkerName,
 *   PhenotypicTraitName, GeneSymbol, CrossName, ExperimentalFactor, ECNumber (keys may repeat).
 *
 * map          <identifier> <name> <start> <end> [Key=value...]
 *     starts a map; the lines below belong to it until the next map line.
 * object       <type> <label> <position> [Key=value...]
 *     an object located on the current map (type e.g. marker, gene, QTL).
 * distribution <type> <label> <position> [Key=value...]
 *     values along the current map (e.g. a trait's LOD curve), given by the point lines below it:
 * point        <coordinate> <value>
 * alignment    <type> <label> <position> <target map> <position on target> [Key=value...]
 *     an object of the current map aligned to a position on another map, named by identifier
 *     or name: a map of the same file, else a map of the map folder (see MapFolder).
 *
 * Each map becomes an AnnotatedLinearObject (LinearObject, Name, Identifier, key attributes);
 * each located object one annotation IsysObject (its LinearlyLocatedObject, Type, Name = label,
 * key attributes). Maps with equal identifier, name, start and end are the same LinearObject
 * instance in every file parsed.
 */

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dorreto.isys.objectmodel.Identifier;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearObjectPosition;
import org.dorreto.isys.objectmodel.Type;
import org.dorreto.isys.objectmodel.impl.CrossNameImpl;
import org.dorreto.isys.objectmodel.impl.DescriptionImpl;
import org.dorreto.isys.objectmodel.impl.ECNumberImpl;
import org.dorreto.isys.objectmodel.impl.ExperimentalFactorImpl;
import org.dorreto.isys.objectmodel.impl.GeneSymbolImpl;
import org.dorreto.isys.objectmodel.impl.IdentifierImpl;
import org.dorreto.isys.objectmodel.impl.LinearIntervalPositionImpl;
import org.dorreto.isys.objectmodel.impl.LinearObjectDistributionImpl;
import org.dorreto.isys.objectmodel.impl.LinearObjectImpl;
import org.dorreto.isys.objectmodel.impl.LinearPointPositionImpl;
import org.dorreto.isys.objectmodel.impl.LinearlyLocatedObjectImpl;
import org.dorreto.isys.objectmodel.impl.MarkerNameImpl;
import org.dorreto.isys.objectmodel.impl.NameImpl;
import org.dorreto.isys.objectmodel.impl.PairwiseAlignmentImpl;
import org.dorreto.isys.objectmodel.impl.PhenotypicTraitNameImpl;
import org.dorreto.isys.objectmodel.impl.TypeImpl;
import org.dorreto.isys.system.AbstractService;
import org.dorreto.isys.system.DefaultIsysObject;
import org.dorreto.isys.system.DefaultIsysObjectCollection;
import org.dorreto.isys.system.IsysAttribute;
import org.dorreto.isys.system.IsysObjectCollection;
import org.dorreto.isys.system.ServiceProvider;

/**
 * Reads the "CMTV text map" format (see the comment at the top of this file).
 */
public class TextMapParser extends AbstractService implements AnnotatedLinearObjectParser {

    private static final long serialVersionUID = 1L;

    public static final String FORMAT_NAME = "CMTV text map";

    private static final Map CANONICAL_MAPS = new HashMap();

    public TextMapParser(ServiceProvider sp) {
        super(sp, "CMTV text map parser", "Reads maps and located objects from CMTV text map files");
    }

    public Type[] getFileFormatsHandled() {
        return new Type[] { new TypeImpl(FORMAT_NAME) };
    }

    public IsysObjectCollection parseData(InputStream in, Identifier id, Object format, Object options) throws Exception {
        String source = (id == null) ? "input" : id.getIdentifier();
        return new DefaultIsysObjectCollection(parse(new InputStreamReader(in, StandardCharsets.UTF_8), source, false));
    }

    /** One map of a file while it is read. */
    static class MapRecord {
        String id;
        String name;
        LinearObject map;
        List attrs = new ArrayList();
        List annotations = new ArrayList();
    }

    /** An alignment waiting for its target map to be known. */
    private static class PendingAlignment {
        int lineNo;
        MapRecord owner;
        DefaultIsysObject io;
        String type;
        String label;
        String position;
        String target;
        String targetPosition;
        List attrs;
    }

    /**
     * Returns the LinearObject for a map header, the same instance for equal headers.
     */
    static LinearObject canonicalMap(String id, String name, Double start, Double end) {
        String key = id + "\t" + name + "\t" + start + "\t" + end;
        synchronized (CANONICAL_MAPS) {
            LinearObject lo = (LinearObject) CANONICAL_MAPS.get(key);
            if (lo == null) {
                lo = new LinearObjectImpl(name, start, end);
                CANONICAL_MAPS.put(key, lo);
            }
            return lo;
        }
    }

    /**
     * Parses the text into AnnotatedLinearObjects, or, with headersOnly, into map stubs
     * (LinearObject, Name, Identifier, key attributes) reading only the map lines.
     */
    static List parse(Reader r, String source, boolean headersOnly) throws Exception {
        BufferedReader br = new BufferedReader(r);
        List records = new ArrayList();
        List pending = new ArrayList();
        MapRecord current = null;
        Map currentValues = null;
        String line;
        int lineNo = 0;
        while ((line = br.readLine()) != null) {
            lineNo++;
            if (line.trim().length() == 0 || line.trim().startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            String kind = f[0];
            if (kind.equals("map")) {
                need(f, 5, "map <identifier> <name> <start> <end>", source, lineNo);
                current = new MapRecord();
                current.id = f[1];
                current.name = f[2];
                current.map = canonicalMap(f[1], f[2], number(f[3], source, lineNo), number(f[4], source, lineNo));
                current.attrs.add(current.map);
                current.attrs.add(new NameImpl(f[2]));
                current.attrs.add(new IdentifierImpl(f[1]));
                current.attrs.addAll(keyAttributes(f, 5, source, lineNo));
                currentValues = null;
                records.add(current);
                continue;
            }
            if (headersOnly) {
                continue;
            }
            if (current == null && !kind.equals("point")) {
                throw error("'" + kind + "' line before any map line", source, lineNo);
            }
            if (kind.equals("object") || kind.equals("distribution")) {
                need(f, 4, kind + " <type> <label> <position>", source, lineNo);
                LinearObjectPosition pos = position(current.map, f[3], source, lineNo);
                IsysAttribute llo;
                if (kind.equals("object")) {
                    llo = new LinearlyLocatedObjectImpl(f[2], pos);
                    currentValues = null;
                } else {
                    currentValues = new LinkedHashMap();
                    llo = new LinearObjectDistributionImpl(f[2], pos, currentValues);
                }
                current.annotations.add(annotation(llo, f[1], f[2], keyAttributes(f, 4, source, lineNo)));
            } else if (kind.equals("point")) {
                need(f, 3, "point <coordinate> <value>", source, lineNo);
                if (currentValues == null) {
                    throw error("point line not below a distribution line", source, lineNo);
                }
                currentValues.put(new LinearPointPositionImpl(current.map, number(f[1], source, lineNo)),
                                  number(f[2], source, lineNo));
            } else if (kind.equals("alignment")) {
                need(f, 6, "alignment <type> <label> <position> <target map> <position on target>", source, lineNo);
                currentValues = null;
                PendingAlignment pa = new PendingAlignment();
                pa.lineNo = lineNo;
                pa.owner = current;
                pa.type = f[1];
                pa.label = f[2];
                pa.position = f[3];
                pa.target = f[4];
                pa.targetPosition = f[5];
                pa.attrs = keyAttributes(f, 6, source, lineNo);
                position(current.map, f[3], source, lineNo);
                position(current.map, f[5], source, lineNo);
                // keeps the annotation's place in the file order
                pa.io = new DefaultIsysObject(new IsysAttribute[0]);
                current.annotations.add(pa.io);
                pending.add(pa);
            } else {
                throw error("unknown line kind '" + kind + "' (expected map, object, distribution, point or alignment)",
                            source, lineNo);
            }
        }
        for (Iterator itr = pending.iterator(); itr.hasNext(); ) {
            PendingAlignment pa = (PendingAlignment) itr.next();
            LinearObject target = findTarget(records, pa.target);
            if (target == null) {
                try {
                    target = MapFolder.findMap(pa.target);
                } catch (Exception e) {
                    throw error("cannot look up map '" + pa.target + "' in the map folder: " + e.getMessage(),
                                source, pa.lineNo);
                }
            }
            if (target == null) {
                throw error("alignment target map '" + pa.target + "' is neither in this file nor in the map folder "
                            + MapFolder.getFolder(), source, pa.lineNo);
            }
            IsysAttribute pwa = new PairwiseAlignmentImpl(pa.label, position(pa.owner.map, pa.position, source, pa.lineNo),
                                                          target, position(target, pa.targetPosition, source, pa.lineNo));
            pa.io.addAttribute(pwa);
            pa.io.addAttribute(new TypeImpl(pa.type));
            pa.io.addAttribute(new NameImpl(pa.label));
            for (Iterator itr2 = pa.attrs.iterator(); itr2.hasNext(); ) {
                pa.io.addAttribute((IsysAttribute) itr2.next());
            }
        }
        List retval = new ArrayList();
        for (Iterator itr = records.iterator(); itr.hasNext(); ) {
            MapRecord mr = (MapRecord) itr.next();
            IsysAttribute[] attrs = (IsysAttribute[]) mr.attrs.toArray(new IsysAttribute[0]);
            retval.add(headersOnly ? new DefaultIsysObject(attrs) : new DefaultAnnotatedLinearObject(attrs, mr.annotations));
        }
        return retval;
    }

    private static LinearObject findTarget(List records, String target) {
        for (Iterator itr = records.iterator(); itr.hasNext(); ) {
            MapRecord mr = (MapRecord) itr.next();
            if (mr.id.equals(target)) {
                return mr.map;
            }
        }
        for (Iterator itr = records.iterator(); itr.hasNext(); ) {
            MapRecord mr = (MapRecord) itr.next();
            if (mr.name.equals(target)) {
                return mr.map;
            }
        }
        return null;
    }

    private static DefaultIsysObject annotation(IsysAttribute llo, String type, String label, List attrs) {
        DefaultIsysObject io = new DefaultIsysObject(new IsysAttribute[] { llo, new TypeImpl(type), new NameImpl(label) });
        for (Iterator itr = attrs.iterator(); itr.hasNext(); ) {
            io.addAttribute((IsysAttribute) itr.next());
        }
        return io;
    }

    private static void need(String[] f, int n, String syntax, String source, int lineNo) throws ParseException {
        if (f.length < n) {
            throw error("expected " + n + " tab-separated fields: " + syntax, source, lineNo);
        }
        for (int i = 1; i < n; i++) {
            if (f[i].length() == 0) {
                throw error("field " + (i + 1) + " is empty; expected: " + syntax, source, lineNo);
            }
        }
    }

    private static Double number(String s, String source, int lineNo) throws ParseException {
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            throw error("not a number: '" + s + "'", source, lineNo);
        }
    }

    private static LinearObjectPosition position(LinearObject map, String s, String source, int lineNo) throws ParseException {
        int dots = s.indexOf("..");
        if (dots < 0) {
            return new LinearPointPositionImpl(map, number(s, source, lineNo));
        }
        return new LinearIntervalPositionImpl(map, number(s.substring(0, dots), source, lineNo),
                                              number(s.substring(dots + 2), source, lineNo));
    }

    private static List keyAttributes(String[] f, int from, String source, int lineNo) throws ParseException {
        List retval = new ArrayList();
        for (int i = from; i < f.length; i++) {
            if (f[i].length() == 0) {
                continue;
            }
            int eq = f[i].indexOf('=');
            if (eq <= 0) {
                throw error("expected Key=value, found '" + f[i] + "'", source, lineNo);
            }
            String key = f[i].substring(0, eq).trim();
            String value = f[i].substring(eq + 1).trim();
            if (key.equals("Name")) {
                retval.add(new NameImpl(value));
            } else if (key.equals("Description")) {
                retval.add(new DescriptionImpl(value));
            } else if (key.equals("Identifier")) {
                retval.add(new IdentifierImpl(value));
            } else if (key.equals("MarkerName")) {
                retval.add(new MarkerNameImpl(value));
            } else if (key.equals("PhenotypicTraitName")) {
                retval.add(new PhenotypicTraitNameImpl(value));
            } else if (key.equals("GeneSymbol")) {
                retval.add(new GeneSymbolImpl(value));
            } else if (key.equals("CrossName")) {
                retval.add(new CrossNameImpl(value));
            } else if (key.equals("ExperimentalFactor")) {
                retval.add(new ExperimentalFactorImpl(value));
            } else if (key.equals("ECNumber")) {
                retval.add(new ECNumberImpl(value));
            } else {
                throw error("unknown key '" + key + "'", source, lineNo);
            }
        }
        return retval;
    }

    private static ParseException error(String msg, String source, int lineNo) {
        return new ParseException(source + ", line " + lineNo + ": " + msg, lineNo);
    }
}

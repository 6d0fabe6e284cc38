/*
 * Parses a tab-separated rule file into an IsysAttrPropertyAssignmentRule and defines how that
 * rule assigns values. makeRule reads lines in order and takes the first content line as the
 * description. Each further line becomes an Entry whose attribute class is loaded and checked by
 * attributeClass. Malformed input is reported as an IOException naming the file and line number.
 * When asked for a property of an object, the rule gathers the object's IsysObject representations
 * from GlobalMapModel and compares each entry's value text with the object's attributes of that
 * class.
 */
package org.dorreto.cmtv.isys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.services.PropertyAssignmentRule;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.system.IsysAttribute;
import org.dorreto.isys.system.IsysObject;
import org.dorreto.isys.util.IsysAttributeText;

/**
 * Reads a property assignment rule from a plain text file (format: /work/dev/FORMAT-rules.md,
 * also in README). Comment lines start with '#', blank lines are skipped, the first other line is
 * "description&lt;TAB&gt;text", every further line is
 * "attributeClass&lt;TAB&gt;attributeValue&lt;TAB&gt;property&lt;TAB&gt;propertyValue".
 */
class FileBasedIsysAttrPropertyAssignmentRuleFactory {

    static final String OBJECTMODEL_PACKAGE = "org.dorreto.isys.objectmodel.";

    static PropertyAssignmentRule makeRule(File file) throws IOException {
	BufferedReader br = new BufferedReader(new FileReader(file));
	try {
	    String description = null;
	    List entries = new ArrayList();
	    String line;
	    // Counts every physical line, comments and blanks included, so error positions match the
	    // file.
	    int lineNo = 0;
	    while ((line = br.readLine()) != null) {
		lineNo++;
		// Only lines whose first non-blank character is '#' are comments; a '#' later on a line
		// stays part of the data.
		if (line.trim().length() == 0 || line.trim().startsWith("#")) { continue; }
		// split drops trailing empty strings, so a line whose fourth field is empty yields 3
		// fields and is rejected below, while empty inner fields are kept.
		String[] f = line.split("\t");
		for (int i = 0; i < f.length; i++) { f[i] = f[i].trim(); }
		if (description == null) {
		    // The description must be exactly two fields, the literal key and non-empty text; any
		    // other content line before it aborts the whole read.
		    if (f.length != 2 || !f[0].equals("description") || f[1].length() == 0) {
			throw new IOException(file.getName() + ":" + lineNo + ": expected \"description<TAB>text\" as first line");
		    }
		    description = f[1];
		    continue;
		}
		// Attribute class and property must be non-empty; the attribute value may be empty, e.g.
		// "A<TAB><TAB>p<TAB>v" is accepted.
		if (f.length != 4 || f[0].length() == 0 || f[2].length() == 0) {
		    throw new IOException(file.getName() + ":" + lineNo + ": expected 4 tab-separated fields: attributeClass, value, property, propertyValue");
		}
		entries.add(new Entry(attributeClass(f[0], file.getName() + ":" + lineNo), f[1], f[2], f[3]));
	    }
	    // A file with only comments and blank lines fails here instead of yielding an unnamed
	    // rule.
	    if (description == null) {
		throw new IOException(file.getName() + ": no description line");
	    }
	    return new IsysAttrPropertyAssignmentRule(description, (Entry[])entries.toArray(new Entry[0]));
	} finally {
	    // Closed in finally so the reader is released even when a parse error is thrown.
	    br.close();
	}
    }

    /**
     * A name without a dot is taken from the isys object model package.
     */
    private static Class attributeClass(String name, String where) throws IOException {
	// A name without a dot gets the object model package prefix; any dotted name is used as it is.
	String qname = (name.indexOf('.') < 0) ? OBJECTMODEL_PACKAGE + name : name;
	Class c;
	try {
	    // One-argument Class.forName loads through this class's own loader and initializes the
	    // class.
	    c = Class.forName(qname);
	} catch (ClassNotFoundException e) {
	    throw new IOException(where + ": unknown attribute class " + name);
	}
	// Rejects loadable classes that are not IsysAttribute types, so every stored class is an
	// IsysAttribute type.
	if (!IsysAttribute.class.isAssignableFrom(c)) {
	    throw new IOException(where + ": " + name + " is not an IsysAttribute class");
	}
	return c;
    }

    /**
     * One rule line: attribute class and expected value text, plus the property and the value it
     * assigns.
     */
    static class Entry implements Serializable {
	final Class attrClass;
	final String attrValue;
	final String property;
	final String propertyValue;

	Entry(Class attrClass, String attrValue, String property, String propertyValue) {
	    this.attrClass = attrClass;
	    this.attrValue = attrValue;
	    this.property = property;
	    this.propertyValue = propertyValue;
	}
    }

    /**
     * For a property, the first entry (in file order) whose attribute class and value occur in
     * one of the object's IsysObject representations gives the value; otherwise null.
     */
    static class IsysAttrPropertyAssignmentRule implements PropertyAssignmentRule, Serializable {
	final String description;
	final Entry[] entries;
	final String[] propertiesAssigned;

	IsysAttrPropertyAssignmentRule(String description, Entry[] entries) {
	    this.description = description;
	    this.entries = entries;
	    LinkedHashSet props = new LinkedHashSet();
	    // LinkedHashSet keeps each property once, in order of first appearance in the file.
	    for (int i = 0; i < entries.length; i++) { props.add(entries[i].property); }
	    propertiesAssigned = (String[])props.toArray(new String[0]);
	}

	public String[] getPropertiesAssigned() {
	    // Returns the stored array itself.
	    return propertiesAssigned;
	}

	public String getDescription() {
	    return description;
	}

	public Object getPropertyForObject(String property, Object o) {
	    // Representations are gathered once and reused for every entry.
	    Collection ios = getIsysObjects(o);
	    for (int i = 0; i < entries.length; i++) {
		// Entries for other properties are skipped; for each entry all representations are tried
		// before moving on to the next entry.
		if (!entries[i].property.equals(property)) { continue; }
		for (Iterator itr = ios.iterator(); itr.hasNext(); ) {
		    IsysObject io = (IsysObject)itr.next();
		    for (Iterator itr2 = io.getAttribute(entries[i].attrClass).iterator(); itr2.hasNext(); ) {
			// Comparison is on the text that IsysAttributeText produces for that class, exact and
			// case-sensitive against the file's value.
			String value = IsysAttributeText.makeAttrValueString((IsysAttribute)itr2.next(), entries[i].attrClass);
			if (entries[i].attrValue.equals(value)) { return entries[i].propertyValue; }
		    }
		}
	    }
	    // null also when the property is not one this rule assigns or the object has no IsysObject
	    // representation.
	    return null;
	}

	/**
	 * An IsysObject stands for itself; a mapped object or map is represented by the IsysObjects
	 * the global map model holds for it.
	 */
	private Collection getIsysObjects(Object o) {
	    if (o instanceof IsysObject) { return Collections.singleton(o); }
	    // Objects of other types have no representations and so match no entry.
	    Collection reps = Collections.EMPTY_SET;
	    if (o instanceof LinearlyLocatedObject) {
		reps = GlobalMapModel.getInstance().getObjectRepresentationsForMappedObject((LinearlyLocatedObject)o);
	    } else if (o instanceof LinearObject) {
		reps = GlobalMapModel.getInstance().getObjectRepresentationsForMap((LinearObject)o);
	    }
	    Collection retval = new ArrayList();
	    for (Iterator itr = reps.iterator(); itr.hasNext(); ) {
		Object rep = itr.next();
		// Representations that are not IsysObjects are dropped, since the matching loop reads
		// attributes through IsysObject.
		if (rep instanceof IsysObject) { retval.add(rep); }
	    }
	    return retval;
	}

	public String toString() {
	    return description;
	}
    }
}

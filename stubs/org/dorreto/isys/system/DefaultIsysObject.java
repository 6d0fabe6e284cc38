// Stand-in for the isys host platform: the plain IsysObject implementation.
package org.dorreto.isys.system;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dorreto.isys.objectmodel.GeneSymbol;
import org.dorreto.isys.objectmodel.Identifier;
import org.dorreto.isys.objectmodel.MarkerName;
import org.dorreto.isys.objectmodel.Name;
import org.dorreto.isys.util.IsysAttributeText;

/**
 * An IsysObject holding a list of attributes. Equality is identity; two objects are
 * equivalent when they share an Identifier, MarkerName or GeneSymbol value.
 */
public class DefaultIsysObject implements IsysObject {

    private static final long serialVersionUID = 1L;

    private static final Class[] EQUIVALENCE_ATTRIBUTES = { Identifier.class, MarkerName.class, GeneSymbol.class };

    private final List attributes = new ArrayList();

    public DefaultIsysObject(IsysAttribute[] attrs) {
        if (attrs != null) {
            attributes.addAll(Arrays.asList(attrs));
        }
    }

    public void addAttribute(IsysAttribute attr) {
        attributes.add(attr);
    }

    public Collection getAttribute(Class attrClass) {
        ArrayList retval = new ArrayList();
        for (Iterator itr = attributes.iterator(); itr.hasNext(); ) {
            Object a = itr.next();
            if (attrClass.isInstance(a)) {
                retval.add(a);
            }
        }
        return retval;
    }

    public Class[] getEquivalenceAttributes() {
        return EQUIVALENCE_ATTRIBUTES.clone();
    }

    public boolean isEquivalent(IsysObject other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        Class[] classes = getEquivalenceAttributes();
        for (int i = 0; i < classes.length; i++) {
            Set mine = texts(this, classes[i]);
            mine.retainAll(texts(other, classes[i]));
            if (mine.size() > 0) {
                return true;
            }
        }
        return false;
    }

    private static Set texts(IsysObject io, Class attrClass) {
        Set retval = new HashSet();
        for (Iterator itr = io.getAttribute(attrClass).iterator(); itr.hasNext(); ) {
            retval.add(IsysAttributeText.makeAttrValueString((IsysAttribute) itr.next(), attrClass));
        }
        return retval;
    }

    /**
     * The names, else the identifiers, else all attributes, joined by ":".
     */
    public String toString() {
        Collection c = getAttribute(Name.class);
        Class cls = Name.class;
        if (c.isEmpty()) {
            c = getAttribute(Identifier.class);
            cls = Identifier.class;
        }
        if (c.isEmpty()) {
            c = attributes;
            cls = IsysAttribute.class;
        }
        StringBuffer sb = new StringBuffer();
        for (Iterator itr = c.iterator(); itr.hasNext(); ) {
            if (sb.length() > 0) {
                sb.append(":");
            }
            sb.append(IsysAttributeText.makeAttrValueString((IsysAttribute) itr.next(), cls));
        }
        return sb.toString();
    }
}

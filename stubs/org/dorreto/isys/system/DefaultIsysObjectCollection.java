// Stand-in for the isys host platform: the plain IsysObjectCollection implementation.
package org.dorreto.isys.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An IsysObjectCollection backed by a list copied from the given collection.
 */
public class DefaultIsysObjectCollection implements IsysObjectCollection, Serializable {

    private static final long serialVersionUID = 1L;

    private final List members;

    public DefaultIsysObjectCollection(Collection c) {
        members = (c == null) ? new ArrayList() : new ArrayList(c);
    }

    public Iterator iterator() {
        return members.iterator();
    }

    public int size() {
        return members.size();
    }

    public Collection asCollection() {
        return new ArrayList(members);
    }

    public Collection getObjectsWithAttributes(Class[] classes) {
        ArrayList retval = new ArrayList();
        for (Iterator itr = members.iterator(); itr.hasNext(); ) {
            Object o = itr.next();
            if (!(o instanceof IsysObject)) {
                continue;
            }
            for (int i = 0; i < classes.length; i++) {
                if (((IsysObject) o).getAttribute(classes[i]).size() > 0) {
                    retval.add(o);
                    break;
                }
            }
        }
        return retval;
    }

    public Collection getAttributeInstances(Class attrClass) {
        ArrayList retval = new ArrayList();
        for (Iterator itr = members.iterator(); itr.hasNext(); ) {
            Object o = itr.next();
            if (o instanceof IsysObject) {
                retval.addAll(((IsysObject) o).getAttribute(attrClass));
            }
        }
        return retval;
    }

    public String toString() {
        return members.toString();
    }
}

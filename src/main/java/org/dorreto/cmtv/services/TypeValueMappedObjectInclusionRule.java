/*
 * Filters objects by the type strings of their Type attributes. isIncluded scans an IsysObject's
 * Type attributes for one whose type string equals the stored one, and the include flag decides
 * whether a match admits or rejects the object. The string is read from the Type once, at
 * construction, and equals and hashCode use only that string and the flag.
 */
package org.dorreto.cmtv.services;

import java.util.Iterator;

import org.dorreto.isys.objectmodel.Type;
import org.dorreto.isys.system.IsysObject;

/**
 *  Includes the IsysObjects having a Type of the given value (or, when include is false, those
 *  having none of that value). Anything that is not an IsysObject is excluded.
 */
public class TypeValueMappedObjectInclusionRule implements MappedObjectInclusionRule {

    private String type;

    private boolean include;

    public TypeValueMappedObjectInclusionRule(Type t, boolean include) {
        this.type = t.getType();
        this.include = include;
    }

    public boolean isIncluded(Object o) {
        if (!(o instanceof IsysObject)) {
            return false;
        }
        // A null stored type matches only a Type whose own type is null, and the first match ends
        // the scan.
        boolean matched = false;
        for (Iterator itr = ((IsysObject) o).getAttribute(Type.class).iterator(); itr.hasNext(); ) {
            Type t = (Type) itr.next();
            if (type == null ? t.getType() == null : type.equals(t.getType())) {
                matched = true;
                break;
            }
        }
        // With include false, an object with no Type attributes is included; with type "gene", an
        // object holding types "marker" and "gene" is excluded.
        return include ? matched : !matched;
    }

    public String getDescription() {
        return include ? "All objects of type " + type : "All objects not of type " + type;
    }

    public String toString() {
        return getDescription();
    }

    public boolean equals(Object o) {
        return o instanceof TypeValueMappedObjectInclusionRule
            && ((TypeValueMappedObjectInclusionRule) o).include == include
            && String.valueOf(type).equals(String.valueOf(((TypeValueMappedObjectInclusionRule) o).type));
    }

    public int hashCode() {
        return String.valueOf(type).hashCode() + (include ? 1 : 0);
    }

}

/*
 * Includes an object exactly when it is an IsysObject with at least one attribute of the
 * configured class; anything else is excluded, including null, since instanceof is false for null.
 */
package org.dorreto.cmtv.isys;

import org.dorreto.isys.system.IsysObject;

public class IsysAttributeTypeMappedObjectInclusionRule implements org.dorreto.cmtv.services.MappedObjectInclusionRule {

    private Class attrClass;

    IsysAttributeTypeMappedObjectInclusionRule(Class attrClass) {
        this.attrClass = attrClass;
    }

    /**
     * @param mappedObject Object - a mapped object
     *
     * @return boolean
     */
    public boolean isIncluded(Object mappedObject) {
        if (!(mappedObject instanceof IsysObject)) { return false; }
        if (((IsysObject)mappedObject).getAttribute(attrClass).size() > 0) { return true; } 
        return false;
    }

    public String getDescription() {
        // Shows the simple class name, trimmed as in the other factories here.
        return "All objects with " + attrClass.getName().substring(attrClass.getName().lastIndexOf('.') + 1);
    }

    public String toString() {
        return getDescription();
    }




}// IsysAttributeTypeMappedObjectInclusionRule

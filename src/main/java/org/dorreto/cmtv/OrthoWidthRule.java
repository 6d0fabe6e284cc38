/*
 * Rule that answers "orthogonal_size" lookups from a map of inclusion rules to widths, which
 * OrthoWidthRuleDialog fills. Every other property gives null.
 */
package org.dorreto.cmtv;

import java.util.Iterator;
import java.util.Map;

import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.PropertyAssignmentRule;

class OrthoWidthRule implements PropertyAssignmentRule {

    final Map orthoWidthMap;

    final OrthoWidthRuleListener listener;

    OrthoWidthRule(OrthoWidthRuleListener l, Map map) {
        listener = l;
        orthoWidthMap = map;
    }

    public String[] getPropertiesAssigned() {
        return new String[] {"orthogonal_size"};
    }

    public String getDescription() {
        return "User-defined widget width";
    }
                
    /**
     * Returns the value of the first key, in the map's iteration order, whose inclusion rule
     * includes the object, or null when none does. With overlapping rules, the chosen width
     * depends on that order.
     */
    public Object getPropertyForObject(String property, Object object) {
        Map map = null;
        if (property.equals("orthogonal_size")) {
            map = orthoWidthMap;
        }
        else
            return null;
        
        Iterator itr = map.keySet().iterator();
        while (itr.hasNext()) {
            MappedObjectInclusionRule moir = (MappedObjectInclusionRule)itr.next();
            if (moir.isIncluded(object)) {
                return orthoWidthMap.get(moir);
            }
        }
        return null;
    }
}

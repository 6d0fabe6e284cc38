/*
 * Property assignment rule that answers "color" and "font" lookups from two maps keyed by
 * inclusion rules, which the assignment dialog fills in. Any other property name yields null.
 */
package org.dorreto.cmtv;

import java.util.Iterator;
import java.util.Map;

import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.PropertyAssignmentRule;

class ColorFontRule implements PropertyAssignmentRule {

    /**
     * Colour per inclusion rule, written by ColorFontAssignmentDialog and read on each lookup.
     */
    final Map colorMap;
    final Map fontMap;

    final ColorFontRuleListener listener;
    
    ColorFontRule(ColorFontRuleListener l, Map colorMap, Map fontMap) {
        listener = l;
        this.colorMap = colorMap;
        this.fontMap = fontMap;
    }

    public String[] getPropertiesAssigned() {
        return new String[] {"color", "font"};
    }

    public String getDescription() {
        return "User-defined font/color assignments";
    }
                
    /**
     * Scans the keys of the chosen map and returns the value of the first inclusion rule that
     * includes the object. The order comes from the map, so overlapping rules may resolve either
     * way. Returns null when no rule matches.
     */
    public Object getPropertyForObject(String property, Object object) {
        Map map = null;
        if (property.equals("color")) {
            map = colorMap;
        }
        else if (property.equals("font")) {
            map = fontMap;
        }
        if (map == null) return null;

        Iterator itr = map.keySet().iterator();
        while (itr.hasNext()) {
            MappedObjectInclusionRule moir = (MappedObjectInclusionRule)itr.next();
            if (moir.isIncluded(object)) {
                return map.get(moir);
            }
        }
        return null;
    }
}

/*
 * Rule that supplies a colour map for the "number_color_map" property by looking it up in the
 * frame's moir2colormap table, which ColorMapRuleListener fills.
 */
package org.dorreto.cmtv;

import java.util.Iterator;

import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.PropertyAssignmentRule;

class ColorMapRule implements PropertyAssignmentRule {

    final ColorMapRuleListener listener;

    ColorMapRule(ColorMapRuleListener l) {
        listener = l;
    }

    public String[] getPropertiesAssigned() {
        return new String[] {"number_color_map"};
    }

    public String getDescription() {
        return "User-defined color maps";
    }
                
    /**
     * Reads the table afresh on each call, so entries added after activation are seen. Returns the
     * map of the first inclusion rule, in the table's iteration order, that includes the object,
     * or null.
     */
    public Object getPropertyForObject(String property, Object object) {
        if (!property.equals("number_color_map"))
            return null;
        Iterator itr = listener.frame.moir2colormap.keySet().iterator();
        while (itr.hasNext()) {
            MappedObjectInclusionRule moir = (MappedObjectInclusionRule)itr.next();
            if (moir.isIncluded(object)) {
                return listener.frame.moir2colormap.get(moir);
            }
        }
        return null;
    }
}

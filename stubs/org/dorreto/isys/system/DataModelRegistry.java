// Stand-in for the isys host platform: indexes of IsysObjects by attribute value.
package org.dorreto.isys.system;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.dorreto.isys.util.IsysAttributeText;

/**
 * Files IsysObjects in a caller-owned Map under the text value of an attribute (as seen
 * through an attribute class), and finds them again.
 */
public class DataModelRegistry {

    private DataModelRegistry() {
    }

    /**
     * Adds io to the set filed in hash under attr's value; the keys are Strings, the values HashSets.
     */
    public static void mapByAttributeValue(Map hash, Class attrClass, IsysAttribute attr, IsysObject io) {
        String key = IsysAttributeText.makeAttrValueString(attr, attrClass);
        Set ios = (Set) hash.get(key);
        if (ios == null) {
            ios = new HashSet();
            hash.put(key, ios);
        }
        ios.add(io);
    }

    /**
     * Returns the IsysObjects filed under attr's value; never null.
     */
    public static Collection getByAttributeValue(Map hash, Class attrClass, IsysAttribute attr) {
        Set ios = (Set) hash.get(IsysAttributeText.makeAttrValueString(attr, attrClass));
        return (ios == null) ? Collections.EMPTY_SET : ios;
    }
}

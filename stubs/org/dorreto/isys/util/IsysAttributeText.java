// Stand-in for the isys host platform: the human-readable text of attribute values.
package org.dorreto.isys.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

import org.dorreto.isys.system.IsysAttribute;

/**
 * Makes the text of an attribute's value as seen through an attribute interface.
 */
public class IsysAttributeText {

    private IsysAttributeText() {
    }

    /**
     * Joins (with a blank) the non-null results of the String-returning no-arg getters that
     * attrClass itself declares (e.g. Name.getName()); when there are none, or attr is not an
     * instance of attrClass, returns attr.toString(). Never null ("" for a null attr).
     */
    public static String makeAttrValueString(IsysAttribute attr, Class attrClass) {
        if (attr == null) {
            return "";
        }
        if (attrClass != null && attrClass.isInstance(attr)) {
            Method[] ms = attrClass.getDeclaredMethods();
            Arrays.sort(ms, new Comparator<Method>() {
                public int compare(Method a, Method b) {
                    return a.getName().compareTo(b.getName());
                }
            });
            StringBuffer sb = new StringBuffer();
            boolean found = false;
            for (int i = 0; i < ms.length; i++) {
                Method m = ms[i];
                if (m.getParameterCount() != 0 || m.getReturnType() != String.class
                    || !Modifier.isPublic(m.getModifiers()) || Modifier.isStatic(m.getModifiers())
                    || !(m.getName().startsWith("get") || m.getName().startsWith("is"))) {
                    continue;
                }
                try {
                    m.setAccessible(true);
                    Object v = m.invoke(attr);
                    found = true;
                    if (v != null) {
                        if (sb.length() > 0) {
                            sb.append(" ");
                        }
                        sb.append(v);
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // unreadable getter: skipped
                }
            }
            if (found) {
                return sb.toString();
            }
        }
        String s = attr.toString();
        return (s == null) ? "" : s;
    }
}

// Stand-in for the isys host platform: map grouping by marker names and names.
package org.dorreto.isys.service;

import org.dorreto.isys.objectmodel.MarkerName;
import org.dorreto.isys.objectmodel.Name;
import org.dorreto.isys.system.AbstractService;
import org.dorreto.isys.system.Isys;
import org.dorreto.isys.system.IsysAttribute;
import org.dorreto.isys.system.ServiceProvider;
import org.dorreto.isys.system.StringMunger;
import org.dorreto.isys.util.IsysAttributeText;

/**
 * Maps are groupable when keys of theirs (MarkerName or Name values) have equal text after
 * the host's StringMungers.
 */
public class AttributeMapGroupingService extends AbstractService implements MapGroupingService {

    private static final long serialVersionUID = 1L;

    private static final Class[] COMPARISON_CLASSES = { MarkerName.class, Name.class };

    public AttributeMapGroupingService(ServiceProvider sp) {
        super(sp, "Group maps by marker name and name", "Maps are groupable when they share a marker name or a name");
    }

    public Class[] getComparisonClasses() {
        return COMPARISON_CLASSES.clone();
    }

    public boolean isGroupable(Object a, Object b) {
        String sa = text(a);
        String sb = text(b);
        return sa != null && sa.length() > 0 && sa.equals(sb);
    }

    private static String text(Object o) {
        if (o == null) {
            return null;
        }
        String s = o.toString();
        for (int i = 0; i < COMPARISON_CLASSES.length; i++) {
            if (COMPARISON_CLASSES[i].isInstance(o)) {
                s = IsysAttributeText.makeAttrValueString((IsysAttribute) o, COMPARISON_CLASSES[i]);
                break;
            }
        }
        Object[] mungers = Isys.getInstance().getInterfaceImplementations(StringMunger.class);
        for (int i = 0; i < mungers.length; i++) {
            s = ((StringMunger) mungers[i]).munge(s);
        }
        return s;
    }
}

package org.dorreto.cmtv.isys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dorreto.isys.system.Isys;
import org.dorreto.isys.system.Service;

/**
 * Helpers for listing the host's services and labelling them for selection dialogs.
 */
public class Utils {

    /**
     * All services the host offers for the given interface, in the host's order.
     */
    public static Collection getServiceList(Class svcIface) {
	return new ArrayList(Isys.getInstance().getAllServices(svcIface));
    }

    /**
     * The same services, sorted by display name.
     */
    public static List getSortedServiceList(Class svcIface) {
	List retval = new ArrayList(getServiceList(svcIface));
	Collections.sort(retval, new Comparator() {
		public int compare(Object o1, Object o2) {
		    return ((Service)o1).getDisplayName().compareTo(((Service)o2).getDisplayName());
		}
	    });
	return retval;
    }

    /**
     * One label per service, in the collection's order. A display name that repeats gets its
     * occurrence number appended, so the labels are unique.
     */
    public static String[] makeServiceLabels(Collection services) {
	String[] labels = new String[services.size()];
	Map counts = new HashMap();
	int i = 0;
	for (Iterator itr = services.iterator(); itr.hasNext(); i++) {
	    String name = ((Service)itr.next()).getDisplayName();
	    Integer n = (Integer)counts.get(name);
	    counts.put(name, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
	    labels[i] = (n == null) ? name : name + " (" + (n.intValue() + 1) + ")";
	}
	return labels;
    }
}

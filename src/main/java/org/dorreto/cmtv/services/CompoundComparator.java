/*
 * Builds one ordering from several comparators: the first one added has the highest priority, and
 * each later one only breaks the ties that the earlier ones leave.
 */
package org.dorreto.cmtv.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 *  Compares with each added Comparator in turn; the first non-zero result decides.
 */
public class CompoundComparator implements Comparator, Serializable {

    private List comparators = new ArrayList();

    public CompoundComparator() {
    }

    public void add(Comparator c) {
        comparators.add(c);
    }

    public int compare(Object o1, Object o2) {
        for (Iterator itr = comparators.iterator(); itr.hasNext(); ) {
            int r = ((Comparator) itr.next()).compare(o1, o2);
            if (r != 0) {
                return r;
            }
        }
        // The objects compare equal when no comparator was added or when every one returned zero.
        return 0;
    }

    public String toString() {
        return comparators.toString();
    }

}

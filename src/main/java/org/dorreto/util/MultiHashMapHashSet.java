package org.dorreto.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A MultiHashMap whose keys each hold a HashSet, so a value is stored once per key.
 */
public class MultiHashMapHashSet extends MultiHashMap {

    public MultiHashMapHashSet() {
        super();
    }

    protected Collection newValueCollection() {
        return new HashSet(4);
    }

    /** Copies the value sets too, so clearing or changing the original leaves the clone intact. */
    public Object clone() {
        MultiHashMapHashSet copy = new MultiHashMapHashSet();
        Iterator it = entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            copy.putAll(e.getKey(), (Collection) e.getValue());
        }
        return copy;
    }
}

/*
 * Stores a collection per key in the underlying HashMap and reworks the Map methods around it: put
 * appends instead of replacing, get returns a key's first value, and values and containsValue look
 * inside the collections. Keys whose collection is empty are treated as absent by getAll, and so
 * by get.
 */
package org.dorreto.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * HashMap counterpart of MultiTreeMap: each key maps to a collection of its values.
 */
public class MultiHashMap extends HashMap implements MultiMap {

    public MultiHashMap() {
        super();
    }

    public MultiHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    /** The collection that holds a key's values. */
    protected Collection newValueCollection() {
        return new ArrayList(2);
    }

    public boolean containsValue(Object value) {
        Iterator it = keySet().iterator();
        while (it.hasNext()) {
            Collection values = getAll(it.next());
            if (values != null && values.contains(value))
                return true;
        }
        return false;
    }

    public Collection values() {
        // Sized by the key count; the list grows when keys hold several values.
        Collection allValues = new ArrayList(size());
        Iterator it = keySet().iterator();
        while (it.hasNext()) {
            Collection keyValues = getAll(it.next());
            if (keyValues != null)
                allValues.addAll(keyValues);
        }
        return allValues;
    }

    public Object put(Object key, Object value) {
        addKey(key);
        ((Collection) super.get(key)).add(value);
        // Always null, since nothing is replaced.
        return null;
    }

    public void putAll(Object key, Collection values) {
        addKey(key);
        if (values != null)
            ((Collection) super.get(key)).addAll(values);
    }

    public void addKey(Object key) {
        if (super.get(key) == null)
            super.put(key, newValueCollection());
    }

    public Object get(Object key) {
        Collection c = getAll(key);
        // getAll never returns an empty collection, so next() always has a first value to return.
        return c == null ? null : c.iterator().next();
    }

    public Collection getAll(Object key) {
        Collection c = (Collection) super.get(key);
        return c == null || c.isEmpty() ? null : c;
    }

    public Object removeValue(Object key, Object value) {
        Collection c = (Collection) super.get(key);
        // The key's collection stays even when emptied, but getAll then reports null for it.
        return c != null && c.remove(value) ? value : null;
    }

    public Object removeAll(Object key) {
        return super.remove(key);
    }
}

package org.dorreto.util;

import java.util.Collection;
import java.util.Map;

/**
 * A Map whose keys each hold a collection of values: put appends, get gives the first value,
 * getAll the live collection (null when absent or empty) and values() flattens.
 */
public interface MultiMap extends Map {

    public Object put(Object key, Object value);

    public void putAll(Object key, Collection values);

    public void addKey(Object key);

    public Object get(Object key);

    public Collection getAll(Object key);

    public Object removeValue(Object key, Object value);

    public Object removeAll(Object key);
}

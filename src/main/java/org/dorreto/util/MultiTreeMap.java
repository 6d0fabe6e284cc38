/*
 * Keeps a sorted map where each key holds an ArrayList of values, so one key can carry many values
 * in the order they were added. put, putAll and addKey create a key's list on first use and append
 * to it. get returns the list's first value, while getAll returns the whole live list. Every
 * method casts the stored entry to Collection, so entries must go in through these methods and not
 * as bare values. Constructors copy a source map through putEach, keeping a SortedMap's
 * comparator.
 */
package org.dorreto.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class MultiTreeMap extends TreeMap implements MultiMap {

    public MultiTreeMap() {
        super();
    }
    public MultiTreeMap(Comparator c) { super(c); }
    public MultiTreeMap(Map t) { super(); putEach(t); }
    public MultiTreeMap(SortedMap t) { super(t.comparator()); putEach(t); }

    /**
     * Copies t through put, so plain values are wrapped; a MultiMap's values are copied one by
     * one, so no list is shared with it.
     */
    private void putEach(Map t) {
        Iterator it = t.keySet().iterator();
        while(it.hasNext()) {
            Object key = it.next();
            if (t instanceof MultiMap)
                putAll(key, ((MultiMap) t).getAll(key));
            else
                put(key, t.get(key));
        }
    }

    /**
     * Scans every key's list in turn, so the cost grows with the total number of values, not the
     * number of keys.
     */
    public boolean containsValue(Object value) {
        Iterator it = keySet().iterator();
        while(it.hasNext()) {
           Collection values = this.getAll(it.next());
           if (values != null && values.contains(value))
            return true;
        }
        return false;
    }

    public Collection values() {
        // size() counts keys, not values, so this is only a starting capacity and the list grows
        // as lists are appended.
        Collection allValues = new ArrayList(size());
        Iterator it=this.keySet().iterator();
        while(it.hasNext()) {
            Collection keyValues = this.getAll(it.next());
            if(keyValues != null)
                allValues.addAll(keyValues);
        }
        return allValues;
    }

    /**
     * Appends instead of replacing: put("key1",1) then put("key1",2) leaves [1, 2]. Returns null
     * rather than any earlier value.
     */
    public Object put(Object key, Object value) {
        Collection c = (Collection) super.get(key);
        if(c == null) {
            c = new ArrayList(2);
            super.put(key, c);
        }
        c.add(value);
        return null;
    }

    /**
     * A null values argument still creates an empty list for a new key, so the key exists but
     * getAll reports null for it.
     */
    public void putAll(Object key, Collection values) {
        Collection c = (Collection) super.get(key);
        if(c == null) {
            if (values != null)
            c = new ArrayList(values.size());
            else
            c = new ArrayList(2);

            super.put(key, c);
        }

        if (values != null)
            c.addAll(values);
    }

    /**
     * Registers the key with an empty list, so containsKey is true while get and getAll both
     * return null.
     */
    public void addKey(Object key) {
        Collection c = (Collection) super.get(key);
        if(c == null) {
            c = new ArrayList(2);
            super.put(key, c);
        }
    }

    public Object get(Object key) {
        Object val = super.get(key);
        if (val == null) return null;

        // Returns the earliest added value; after putting 1, 2, 3 under key1 this yields 1.
        Iterator it=((Collection)val).iterator();
        if(it.hasNext()) return it.next();
        return null;
    }

    public Collection getAll(Object key) {
        Object val = super.get(key);
        if (val== null) return null;
        // An emptied list is reported as null, so callers cannot tell an absent key from one whose
        // values were all removed.
        if (((Collection)val).size() > 0) return (Collection) val;
        return null;
    }

    /**
     * Removes one equal value and returns it. With key1 holding [1, 2, 3], removing 2 leaves [1,
     * 3], and removing 88 returns null. The key stays even when its list empties.
     */
    public Object removeValue(Object key, Object value) {
        Object elem = super.get(key);
        if (elem == null) return null;

        if (elem instanceof Collection) {
            Collection c = (Collection)elem;
            if (c.remove(value)) return value;
        }
        return null;
    }

    /**
     * Returns the removed key's whole list, or null if the key was absent.
     */
    public Object removeAll(Object key) {
        return super.remove(key);
    }

    public static void main(String args[]) {
        MultiTreeMap orm = new MultiTreeMap();

        orm.put("key1", new Integer(1));
        orm.put("key1", new Integer(2));
        orm.put("key1", new Integer(3));
        orm.put("key2", new Integer(4));

        System.out.println("values()=" + orm.values());
        System.out.println("contains 2 = " + orm.containsValue(new Integer(2)));
        System.out.println("contains 3 = " + orm.containsValue(new Integer(3)));
        System.out.println("contains 4 = " + orm.containsValue(new Integer(4)));

        System.out.println("orm=" + orm);
        System.out.println("get key1=" + orm.get("key1"));
        System.out.println("get all key1=" + orm.getAll("key1"));
        System.out.println("get key2=" + orm.get("key2"));

        System.out.println("remove (key1,2)=" + orm.removeValue("key1", new Integer(2)));
        System.out.println("remove (key1,88)=" + orm.removeValue("key1", new Integer(88)));

        System.out.println("get all key1 after single removal=" + orm.getAll("key1"));
        System.out.println("get single key1 after single removal=" + orm.get("key1"));

        System.out.println("remove all 'key1'=" + orm.removeAll("key1"));
        System.out.println("get all key1 after remove all=" + orm.getAll("key1"));
    }
}

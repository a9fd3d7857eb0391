/*
 * Wraps a HashMap of string keys to string values; equality and hash code come from that map, so
 * two instances holding the same pairs compare equal.
 */
package com.evrotia.go.backup.pro.data;

import java.util.HashMap;
import java.util.Set;

public class AttributeMap {

    HashMap values = new HashMap();

    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof AttributeMap)) {
            return false;
        } else {
            AttributeMap map = (AttributeMap) obj;
            return values.equals(map.values);
        }
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public int size() {
        return values != null ? values.size() : 0;
    }

    public Set keys() {
        return values.keySet();
    }

    public String get(String key) {
        // Returns null for a missing key; the cast relies on values holding only strings.
        return (String) values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

/*
 * Maps String names to String values, with equals and hashCode delegating to the inner HashMap, so
 * two instances holding the same entries compare equal and hash alike and can serve as keys or set
 * members.
 */
package com.evrotia.go.backup.pro.sms;

import java.util.HashMap;
import java.util.Set;

public class ParamMap {

    HashMap map = new HashMap();

    public ParamMap() {
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;

        } else if (!(o instanceof ParamMap)) {
            return false;

        } else {
            ParamMap m = (ParamMap) o;

            return map.equals(m.map);
        }
    }

    public int hashCode() {
        return map.hashCode();
    }

    public void put(String name, String value) {
        map.put(name, value);
    }

    public int size() {
        return map != null ? map.size() : 0;
    }

    public Set keySet() {
        return map.keySet();
    }

    /**
     * An absent name yields null, as does a name stored with a null value.
     */
    public String get(String name) {
        return (String) map.get(name);
    }

    public String toString() {
        return map.toString();
    }
}

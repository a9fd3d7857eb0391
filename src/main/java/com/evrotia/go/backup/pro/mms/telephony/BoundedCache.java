package com.evrotia.go.backup.pro.mms.telephony;

import java.util.HashMap;

/**
 * An abstract class for implementing a cache of bounded (to 500) size.
 * 
 */
public abstract class BoundedCache {

    /** The Constant MAX_ITEM_COUNT. */
    private final static int MAX_ITEM_COUNT = 500;

    /** The cache. */
    private final HashMap cache = new HashMap();

    protected BoundedCache() {
    }

    /**
     * Puts an item into the Cache. If the size of the Cache has reached MAX_ITEM_COUNT
     * or the key is null then false will be returned.
     * 
     * @param key the id used as the key
     * @param value the value
     * @return true if the item was put into the Cache
     */
    public boolean put(Object key, Object value) {
        // At 500 keys every put is refused, including replacing an existing key. There is no
        // eviction, so space frees up only through remove or clear.
        if ((cache.size() < MAX_ITEM_COUNT) && key != null) {
            CacheEntry entry = new CacheEntry();
            entry.value = value;
            cache.put(key, entry);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Gets an item from the Cache.
     * 
     * @param key the id used as the key
     * @return the value retrieved from the Cache
     */
    public Object get(Object key) {
        if (key != null) {
            CacheEntry entry = (CacheEntry)cache.get(key);
            if (entry != null) {
                // hits counts successful lookups; nothing in this class reads it.
                ++entry.hits;
                return entry.value;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Removes an item from the Cache.
     * 
     * @param key the id used as the key
     * @return the value removed from the Cache
     */
    public Object remove(Object key) {
        // Unlike get, a null key reaches HashMap here and finds nothing, because put never stores
        // null keys.
        CacheEntry entry = (CacheEntry)cache.remove(key);
        if (entry != null) {
            return entry.value;
        }
        else {
            return null;
        }
    }

    /**
     * Clears all the items from the Cache.
     */
    public void clear() {
        cache.clear();
    }
}

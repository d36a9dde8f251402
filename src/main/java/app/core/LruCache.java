package app.core;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

// Cache with maximum size, which throws out entries
// on an LRU basis.
public final class LruCache extends LinkedHashMap<Object, SoftReference<Object>> {

    // Max entries
    public final int maxEntries = 100;

    public LruCache(int capacity) {
        // Access order: each get moves the entry to the end, so the eldest is the least recently
        // used.
        super(capacity, 0.75f, true);
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry<Object, SoftReference<Object>> eldest) {
        // The cap is 100 whatever capacity is passed. Values are soft references, so a present key
        // can still hold a cleared reference.
        return size() > this.maxEntries;
    }
}

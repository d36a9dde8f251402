package app.core;

/**
 * Capacity 135 = ceil(133.33) + 1, which keeps 100 entries below the 0.75 resize threshold.
 */
public final class LruCacheHolder<K, T> {

    // Initial capacity large enough to hold 100 entries at a 0.75 load factor
    public final LruCache map = new LruCache((int) Math.ceil(100 / 0.75f) + 1);
}

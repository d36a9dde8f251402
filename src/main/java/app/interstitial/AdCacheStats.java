/*
 * Holds the latest snapshot in an atomic reference; the initial snapshot has -1 hits and misses,
 * no features and its own creation time.
 */
package app.interstitial;

import java.util.concurrent.atomic.AtomicReference;

/** The latest counts of the SDK's ad cache for the device payload; negative counts are not sent. */
public final class AdCacheStats {
  public static final AtomicReference<Snapshot> current = new AtomicReference<>(new Snapshot());

  public static final class Snapshot {
    public int activeCount;
    public int cacheHits = -1;
    public int cacheMisses = -1;
    public int[] features = new int[0];
    public long timestamp = System.currentTimeMillis();
  }
}

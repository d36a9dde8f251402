/*
 * Memoizes another provider's value and calls it again only after more than maxAge milliseconds of
 * elapsedRealtime, which wall-clock changes do not affect. Long.MIN_VALUE marks "never loaded".
 */
package app.core;

public final class CachingProvider<T> implements ValueProvider<T> {
  public final ValueProvider<T> provider;
  public final long maxAge;
  public long lastLoadTime = Long.MIN_VALUE;
  public T value;

  public CachingProvider(long maxAge, ValueProvider<T> source) {
    this.maxAge = maxAge;
    this.provider = source;
  }

  @Override
  public final synchronized T get() {
    long now = android.os.SystemClock.elapsedRealtime();
    if (lastLoadTime == Long.MIN_VALUE || now - lastLoadTime > maxAge) {
      value = provider.get();
      lastLoadTime = now;
    }
    return value;
  }
}

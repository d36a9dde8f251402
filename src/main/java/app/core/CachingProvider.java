package app.core;

public final class CachingProvider<T> implements ValueProvider<T> {
  public final ValueProvider<T> provider;
  public final long maxAge;
  public long lastLoadTime = Long.MIN_VALUE;
  public T value;

  public CachingProvider(long maxAge, ProviderRegistry.Source source) {
    this.maxAge = maxAge;
    this.provider = (ValueProvider<T>) source;
  }

  @Override
  public final synchronized T get() {
    return value;
  }
}

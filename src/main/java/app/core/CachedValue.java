/*
 * Holds a value created lazily from the SDK preference store and decides when to reload it. The
 * age check uses a timestamp stored under the key plus "_timestamp". Subclasses create the value
 * from the store, fetch fresh data in load through a CacheWriter, and persist it in save. refresh
 * starts no second load while refreshing is set.
 */
package app.core;

import app.util.StringUtils;

/**
 * Base class that caches a local value in shared preferences. 
 * @param <T> the type of the object to cache
 */
public abstract class CachedValue<T> implements ValueProvider<T> {
  public final String timestampKey;
  public final long maxAgeMillis;
  public T value;
  public boolean loaded;
  public boolean refreshing;
  
  public CachedValue(String key, long maxAgeMillis) {
    timestampKey = StringUtils.concat(key, "_timestamp");
    this.maxAgeMillis = maxAgeMillis;
  }
  
  public abstract T create(PrefsStore store);
  
  public abstract void load(CacheWriter writer);
  
  public abstract void save(PrefsEditor editor, Object value);
  
  /**
   * Creates the value first if it was never read, so a value exists even while a load is pending.
   * Then it calls load when forced or when the stored timestamp is stale.
   */
  public static void refresh(final CachedValue cachedValue, boolean force) {
    synchronized (cachedValue) {
      if (!cachedValue.loaded) {
        cachedValue.loaded = true;
        cachedValue.value = cachedValue.create(PrefsManager.instance.getSdkPrefs());
      }
      
      if (cachedValue.refreshing) {
        return;
      }
      
      if (force) {
        cachedValue.refreshing = true;
      } else {
        long timestamp = PrefsManager.instance.getSdkPrefs().getLong(cachedValue.timestampKey, 0);
        long now = System.currentTimeMillis();
        // A missing timestamp reads as 0 and counts as stale. A future timestamp, such as after
        // the clock was set back, is also stale. For example, with a one-hour maxAgeMillis, a
        // timestamp two hours old triggers a load.
        boolean faultyTime = timestamp > now || timestamp < now - cachedValue.maxAgeMillis;
        if (faultyTime) {
          cachedValue.refreshing = true;
        } else {
          return;
        }
      }
      
      // load is called while the value's lock is held.
      cachedValue.load(new CacheWriter(cachedValue));
    }
  }

  @Override
  public final synchronized T get() {
    if (!loaded) {
      loaded = true;
      value = create(PrefsManager.instance.getSdkPrefs());
    }
    
    return value;
  }
}

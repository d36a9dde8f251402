/*
 * Stores a freshly loaded value in its shared CachedValue, clears the refreshing flag, persists
 * the value and records when the write happened.
 */
package app.core;

/** Takes a freshly loaded value into its CachedValue and saves it with its timestamp. */
public final class CacheWriter implements ValueConsumer<Object> {
  public final CachedValue cachedValue;

  public CacheWriter(CachedValue cachedValue) {
    this.cachedValue = cachedValue;
  }

  @Override
  public void accept(Object value) {
    PrefsEditor editor = new PrefsEditor(PrefsManager.instance.getSdkPrefs());
    synchronized (cachedValue) {
      cachedValue.value = value;
      cachedValue.refreshing = false;
      cachedValue.save(editor, value);
    }
    // The timestamp is written after the lock is released and reaches storage in the same commit
    // as the value.
    editor.putLong(cachedValue.timestampKey, System.currentTimeMillis());
    PrefsManager.commitEditor(editor);
  }
}

package app.interstitial;

import ads.core.PlatformBridge;
import app.core.FlushTask;
import app.core.PrefsEditor;
import app.core.PrefsManager;
import app.core.PrefsStore;
import app.core.UiUtils;
import java.util.ArrayList;
import java.util.List;
import proto.RemoteConfig;
import proto.SettingEntry;

/**
 * Stores AppBrain specific settings which can be set remotely.
 */
public final class RemoteSettings {
  public final ArrayList<Listener> listeners = new ArrayList<>();
  public final SettingsProvider provider = new SettingsProvider();
  public volatile long lastRemoteSetTime;
  public volatile long lastRecordTime;

  public RemoteSettings() {
    // Both times are 0 until first stored.
    lastRemoteSetTime = getPrefs().getLong("remsetlut", 0);
    lastRecordTime = getPrefs().getLong("last_rec_prf", 0);
  }

  /**
   * Reads the int prefs, not the sdk prefs; returns the fallback when the key is missing or not a
   * number.
   */
  public static double getDouble(String key, double fallback) {
    String str = PrefsManager.instance.getIntPrefs().getString(key, null);
    if (str == null) {
      return fallback;
    }
    try {
      return Double.parseDouble(str);
    } catch (Exception ignored) {
      return fallback;
    }
  }

  /**
   * Reads a setting that is expected to be an int.
   *
   * @param key the key of the int to get.
   * @return the int.
   */
  public static int getInt(int defaultValue, String key) {
    String value = PrefsManager.instance.getIntPrefs().getString(key, null);
    if (value == null) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value);
    } catch (Throwable e) {
      return defaultValue;
    }
  }

  public static long getLong(String key, long defaultValue) {
    String value = PrefsManager.instance.getIntPrefs().getString(key, null);
    if (value == null) {
      return defaultValue;
    }
    try {
      return Long.parseLong(value);
    } catch (Throwable e) {
      return defaultValue;
    }
  }

  /**
   * Reads a String setting with a specific key, that returns a default if the key is not known.
   */
  public static String getString(String key, String defaultValue) {
    return PrefsManager.instance.getIntPrefs().getString(key, defaultValue);
  }

  /**
   * Returns the PrefsStore corresponding to the sdk settings.
   */
  public PrefsStore getPrefsStore() {
    return getPrefs();
  }

  public static PrefsStore getPrefs() {
    return PrefsManager.instance.getSdkPrefs();
  }

  /**
   * Increments the counter stored under the given key in the sdk prefs.
   */
  public static void incrementCounter(String key) {
    PrefsStore ps = PrefsManager.instance.getSdkPrefs();
    PrefsEditor editor = new PrefsEditor(ps);
    // A missing counter reads as 0, so the first call stores 1.
    editor.putInt(key, ps.getInt(0, key) + 1);
    PrefsManager.commitEditor(editor);
  }

  /**
   * Applies a ProtoList of SettingEntry objects to an editor.
   */
  public static void applyEntries(List<SettingEntry> entries, PrefsEditor writer) {
    for (SettingEntry entry : entries) {
      // An entry flagged as removed is deleted, whatever its value.
      if ((entry.presenceBits & 4) == 4 && entry.removed) {
        writer.remove(entry.key);
      } else {
        writer.putString(entry.key, entry.value);
      }
    }
  }

  /**
   * Given an update, applies the changes from it, optionally clearing first, then notifies the listeners.
   */
  public final void applyUpdate(RemoteConfig updateBatch) {
    // && binds tighter than ||: the store is rewritten when a clear is requested or entries
    // arrive; otherwise nothing is committed.
    if ((updateBatch.presenceBits & 2) == 2 && updateBatch.clearSdk || updateBatch.sdkSettings.size() > 0) {
      PrefsStore sdk = PrefsManager.PrefsHolder.getStore(PrefsManager.instance.extPrefs);
      PrefsEditor writer = new PrefsEditor(sdk);
      // Clearing before applying keeps the entries from this same update.
      if ((updateBatch.presenceBits & 2) == 2 && updateBatch.clearSdk) {
        writer.clear();
      }
      applyEntries(updateBatch.sdkSettings, writer);
      PrefsManager.commitEditor(writer);
    }
    if ((updateBatch.presenceBits & 1) == 1 && updateBatch.clearExt || updateBatch.extSettings.size() > 0) {
      PrefsStore ints = PrefsManager.instance.getIntPrefs();
      PrefsEditor writer = new PrefsEditor(ints);
      if ((updateBatch.presenceBits & 1) == 1 && updateBatch.clearExt) {
        writer.clear();
      }
      applyEntries(updateBatch.extSettings, writer);
      PrefsManager.commitEditor(writer);
    }

    PrefsStore sdk = getPrefs();
    // lastRecordTime changes on every update, lastRemoteSetTime only with lutUpdate; both get the
    // same timestamp.
    long now = lastRecordTime = System.currentTimeMillis();
    long recordTime = lastRecordTime;
    synchronized (sdk) {
      sdk.longs.put("last_rec_prf", recordTime);
    }

    if (updateBatch.lutUpdate) {
      lastRemoteSetTime = now;
      long remoteSetTime = lastRemoteSetTime;
      synchronized (sdk) {
        sdk.longs.put("remsetlut", remoteSetTime);
      }
    }
    // Only the caller that turns scheduled from false to true posts a FlushTask, so updates
    // within those 100 ms share one flush.
    sdk.version.incrementAndGet();
    // Schedule a single flush of the pending values.
    if (sdk.scheduled.compareAndSet(false, true)) {
      UiUtils.postToMainDelayed(new FlushTask(sdk), 100L);
    }

    UiUtils.runOnMain(new RefreshRunnable());

    // Also notify listeners.
    ArrayList<Listener> listenersCopy;
    synchronized (listeners) {
      // Copy under the lock so callbacks run without holding it and may register listeners without
      // disturbing this loop.
      listenersCopy = new ArrayList<>(listeners);
    }
    for (Listener listener : listenersCopy) {
      // Listeners run on the calling thread; the UI refresh above has only been posted.
      listener.onSettingsUpdated();
    }
  }

  /**
   * Callback for when new settings have been received.
   */
  public interface Listener {
    /**
     * This callback is called every time new settings have been received and applied.
     */
    void onSettingsUpdated();
  }

  /**
   * Holds the shared instance.
   */
  public static final class InstanceHolder {
    /**
     * Created on first access of InstanceHolder; class initialization runs once, even with
     * concurrent callers.
     */
    public static final RemoteSettings INSTANCE = new RemoteSettings();
  }

  public final class SettingsProvider implements PlatformBridge {

    /**
     * Does not run the callback now; it is wrapped and run after every later applyUpdate.
     */
    @Override
    public final void runInBackground(Runnable callback) {
      SettingsCallbackRunner runner = new SettingsCallbackRunner(callback);
      synchronized (listeners) {
        listeners.add(runner);
      }
    }

    @Override
    public final long nowMillis() {
      // The last remote-set time, 0 if none was stored, not the current clock.
      return lastRemoteSetTime;
    }

    @Override
    public final String hashValue(String key) {
      // null when the key is absent.
      return PrefsManager.PrefsHolder.getStore(PrefsManager.instance.extPrefs).getString(key, null);
    }

    @Override
    public final String formatKey(String key, String defaultValue) {
      return PrefsManager.PrefsHolder.getStore(PrefsManager.instance.extPrefs).getString(key, defaultValue);
    }
  }
}

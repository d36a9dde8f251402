package app.interstitial;

import app.core.PrefsEditor;
import app.core.PrefsManager;
import app.core.PrefsStore;
import app.core.SerialTaskQueue;

import android.app.Activity;

import java.util.HashSet;

/**
 * Removes the usrcmbtr_timestamp preference.
 */
public final class LegacyPrefsCleaner {
  public final SerialTaskQueue taskQueue = new SerialTaskQueue();
  public final HashSet<String> keys = new HashSet<>();
  /** The activities seen resuming; the user left when the last one paused. */
  public final HashSet<Activity> activities = new HashSet<>();
  public static final LegacyPrefsCleaner instance = new LegacyPrefsCleaner();

  public static void clean() {
    removeLegacyTimestamp();
  }

  /** The user leaves when the last seen activity pauses: the time is kept for the comeback check. */
  public final void paused(Activity activity) {
    activities.remove(activity);
    if (activities.isEmpty()) {
      PrefsEditor editor = new PrefsEditor(ConfigReader.getPrefs());
      editor.putLong("usrcmbtr_timestamp", System.currentTimeMillis());
      PrefsManager.commitEditor(editor);
    }
  }

  public static void removeLegacyTimestamp() {
    PrefsStore prefs = ConfigReader.getPrefs();
    // Writes only when the key holds a nonzero value; a stored 0 is left in place.
    if (prefs.getLong("usrcmbtr_timestamp", 0L) != 0L) {
      PrefsEditor editor = new PrefsEditor(prefs);
      editor.remove("usrcmbtr_timestamp");
      PrefsManager.commitEditor(editor);
    }
  }
}

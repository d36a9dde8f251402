package app.interstitial;

import app.core.PrefsEditor;
import app.core.PrefsManager;
import app.core.PrefsStore;
import app.core.SerialTaskQueue;

import java.util.HashSet;

/**
 * Removes the usrcmbtr_timestamp preference.
 */
public final class LegacyPrefsCleaner {
  public final SerialTaskQueue settingsStore = new SerialTaskQueue();
  public final HashSet<String> keys = new HashSet<>();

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

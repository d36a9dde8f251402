/*
 * Process-wide ads switch. value starts at 1, so ads are on until it is changed, and save writes
 * value through a PrefsEditor on the remote settings prefs.
 */
package app.settings;

import app.core.PrefsEditor;
import app.core.PrefsManager;
import app.interstitial.RemoteSettings;

/** Whether the user sees ads (value 1) or not (0); kept in the sdk pref "ads_time". */
public final class AdConfig {
  public static final AdConfig instance = new AdConfig();
  public volatile long value = 1L;

  public boolean isEnabled() {
    // Any non-zero value counts as enabled, not only 1.
    return value != 0L;
  }

  public void save() {
    PrefsEditor editor = new PrefsEditor(RemoteSettings.getPrefs());
    editor.putLong("ads_time", value);
    PrefsManager.commitEditor(editor);
  }
}

/*
 * Passes on the preference store that RemoteSettings.getPrefs returns, adding nothing of its own.
 */
package app.interstitial;

import app.core.PrefsStore;

/** The SDK's own preferences (see ConfigReader). */
public final class PrefsAccess {
  public static PrefsStore getPrefs() {
    return RemoteSettings.getPrefs();
  }
}

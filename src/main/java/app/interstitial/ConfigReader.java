package app.interstitial;

import app.core.PrefsStore;

/** The SDK's own preferences, where its settings and records live. */
public final class ConfigReader {
  public static PrefsStore getPrefs() {
    return RemoteSettings.getPrefs();
  }
}

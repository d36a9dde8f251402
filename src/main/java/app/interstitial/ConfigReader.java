/*
 * Reads numbers and the preferences store by delegating to RemoteSettings. The nested Holder
 * creates the single shared instance the first time Holder is touched.
 */
package app.interstitial;

import app.core.PrefsStore;

/** The SDK's own preferences, where its settings and records live. */
public final class ConfigReader {
  public static final class Holder {
    public static final ConfigReader INSTANCE = new ConfigReader();
  }

  public double getDouble(String key, double fallback) {
    return RemoteSettings.getDouble(key, fallback);
  }

  public static PrefsStore getPrefs() {
    return RemoteSettings.getPrefs();
  }
}

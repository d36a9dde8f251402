/*
 * Static entry points and a lazily made singleton forward screens and events to
 * AnalyticsTracker.INSTANCE, each as a name plus a Bundle of parameters. startSession starts the
 * tracker and ignores the activity it is given. getSettings returns the provider held by
 * RemoteSettings.
 */
package analytics;

import android.app.Activity;
import android.os.Bundle;

import ads.core.PlatformBridge;

import app.analytics.AnalyticsTracker;
import app.interstitial.RemoteSettings;

/** The app's event logger: screens and events go to AnalyticsTracker's listeners. */
public final class Analytics {
  public static Analytics instance;

  /**
   * synchronized so that two first calls at the same time still create only one instance.
   */
  public static synchronized void init() {
    if (instance == null) {
      instance = new Analytics();
    }
  }

  public static Analytics getInstance() {
    // Calling init every time means the returned instance is never null.
    init();
    return instance;
  }

  /** Remote analytics settings. */
  public static PlatformBridge getSettings() {
    return RemoteSettings.InstanceHolder.INSTANCE.provider;
  }

  public static void startSession(Activity activity) {
    AnalyticsTracker.start();
  }

  /** An event named by its category, with action, label and value as parameters. */
  public static void logEvent(String category, String action, String label, long value) {
    // Example: logEvent("share", "click", "menu", 1) sends event "share" with action click, label
    // menu and value 1.
    Bundle params = new Bundle();
    params.putString("action", action);
    params.putString("label", label);
    params.putLong("value", value);
    AnalyticsTracker.INSTANCE.onEvent(params, category);
  }

  /** An event without parameters; the kind is kept as parameter "kind". */
  public void track(int kind, String event) {
    Bundle params = new Bundle();
    // The kind is stored as an int parameter.
    params.putInt("kind", kind);
    AnalyticsTracker.INSTANCE.onEvent(params, event);
  }

  public void trackScreenView(String screen) {
    AnalyticsTracker.INSTANCE.onScreen(screen);
  }
}

/*
 * Keeps one process-wide flag behind a synchronized first-call check, so only the first initialize
 * call counts; the per-activity entry point hands off to AppBrainInitializer.
 */
package app.interstitial;

import android.app.Activity;
import android.content.Context;

import app.core.PrefsManager;

/** The ad SDK's own start state: initialized once the SDK has been initialised in this process. */
public final class SdkInitializer {
  public static final SdkInitializer instance = new SdkInitializer();
  public volatile boolean initialized;

  /**
   * Marks the SDK initialised and counts the call in the sdk prefs ("init_called2", sent in the
   * device payload); automatic tells an automatic start from a late one.
   */
  public synchronized void initialize(Context context, boolean automatic) {
    if (!initialized) {
      initialized = true;
      // The counter is bumped only once the prefs are ready, so a start that comes before them is
      // still counted.
      PrefsManager.instance.runWhenInitialized(() -> RemoteSettings.incrementCounter("init_called2"));
    }
  }

  /** The per-activity hook: makes sure the SDK runs and joins the activity to its session. */
  public static void initialize(Activity activity) {
    AppBrainInitializer.initialize(activity);
  }
}

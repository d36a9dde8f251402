/*
 * Adapts a plain Runnable into a settings listener that runs it after each applied update.
 */
package app.interstitial;

import android.util.Log;

/**
 * A Listener which runs a Runnable when the settings change.
 */
public final class SettingsCallbackRunner implements RemoteSettings.Listener {
  public final Runnable callback;

  public SettingsCallbackRunner(Runnable callback) {
    this.callback = callback;
  }

  @Override
  public final void onSettingsUpdated() {
    // Throwable is caught and logged, so a failing callback cannot break the loop in which
    // applyUpdate notifies the remaining listeners.
    try {
      callback.run();
    } catch (Throwable t) {
      Log.println(Log.ERROR, "AppBrain", "Exception while running AppBrain Settings listener: " + t);
      t.printStackTrace();
    }
  }
}

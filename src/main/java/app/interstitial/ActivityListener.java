package app.interstitial;

import android.app.Activity;

import ads.core.ActivityLifecycleListener;

/**
 * Activity listener that ignores all events.
 */
public final class ActivityListener implements ActivityLifecycleListener {
  /**
   * Every event is ignored.
   */
  @Override
  public final void open(Activity activity) {
  }
}

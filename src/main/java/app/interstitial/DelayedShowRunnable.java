package app.interstitial;

import android.app.Activity;

/**
 * Tries to show an interstitial for the given activity.
 */
public final class DelayedShowRunnable implements Runnable {
  public final Activity activity;

  public DelayedShowRunnable(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Asks the shared manager to show for this activity, passing 2 and a rule matched on the
    // activity name.
    InterstitialManager.InstanceHolder.INSTANCE
        .showAnyIfAccepts(activity, 2, new ActivityRule.ActivityNameRule(activity, true));
  }
}

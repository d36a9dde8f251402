/*
 * Runs after an interstitial show starts. If the interstitial is still OPENING, it logs the
 * timeout and records tracking event 5 for the loader's cache key. It neither changes the state
 * nor notifies the listener.
 */
package mediation;

import android.util.Log;

public final class InterstitialShowTimeout implements Runnable {
  public final MediatedInterstitial interstitial;

  public InterstitialShowTimeout(MediatedInterstitial interstitial) {
    this.interstitial = interstitial;
  }

  @Override
  public void run() {
    if (interstitial.state == MediatedInterstitial.State.OPENING) {
      Log.d("AppBrain", "Timeout showing mediated interstitial from "
          + AdapterUtils.networkName(interstitial.config.getNetwork()));
      AdapterEventListener callbacks = interstitial.listener;
      // Record the show timeout for this placement.
      MediationTracker tracker = MediationTracker.getInstance();
      // The lock keeps the record lookup and update together against other tracker users.
      synchronized (tracker) {
        MediationTracker.Record record = tracker.findRecord(callbacks.loader.cacheKey);
        if (record != null) {
          record.addEvent(callbacks.config.trackingToken, 5);
          tracker.update(record);
        }
      }
    }
  }
}

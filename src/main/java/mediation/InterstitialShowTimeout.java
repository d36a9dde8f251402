package mediation;

import android.util.Log;

import androidx.fragment.app.t0_2;

public final class InterstitialShowTimeout implements Runnable {
  public final MediatedInterstitial interstitial;

  public InterstitialShowTimeout(MediatedInterstitial interstitial) {
    this.interstitial = interstitial;
  }

  @Override
  public void run() {
    // Acts only if the ad is still OPENING after the delay. It changes no state and calls no
    // listener; it only adds a tracking event.
    if (interstitial.state == MediatedInterstitial.State.OPENING) {
      Log.d("AppBrain", "Timeout showing mediated interstitial from "
          + t0_2.k(interstitial.config.getNetwork()));
      InterstitialListener callbacks = (InterstitialListener) interstitial.listener;
      // Record the show timeout for this placement.
      MediationTracker tracker = MediationTracker.getInstance();
      synchronized (tracker) {
        MediationTracker.Record record = tracker.find(callbacks.owner.placementId);
        if (record != null) {
          record.addEvent(callbacks.ad.trackingToken, 5);
          tracker.save(record);
        }
      }
    }
  }
}

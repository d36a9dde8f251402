/*
 * Runs after an interstitial load starts. If the interstitial is still LOADING, it switches to
 * LOADING_TIMEOUT and reports a TIMEOUT failure to the listener. In any other state the load has
 * already ended, so the task does nothing.
 */
package mediation;

import android.util.Log;

public final class InterstitialLoadTimeout implements Runnable {
  public final MediatedInterstitial interstitial;

  public InterstitialLoadTimeout(MediatedInterstitial interstitial) {
    this.interstitial = interstitial;
  }

  @Override
  public void run() {
    if (interstitial.state != MediatedInterstitial.State.LOADING) {
      return;
    } else {
      interstitial.state = MediatedInterstitial.State.LOADING_TIMEOUT;
    }
    Log.d("AppBrain", "Timeout loading mediated interstitial from "
        + AdapterUtils.networkName(interstitial.config.getNetwork()));
    interstitial.listener.onAdFailed(FailureReason.TIMEOUT);
  }
}

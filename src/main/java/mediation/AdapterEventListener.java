/*
 * Passes one adapter's failure back to its loader. A NO_FILL switches later requests to fallback
 * ids, the failure is recorded for this config's tracking token, and the next adapter is tried.
 */
package mediation;

import proto.MediatedAd;

/** Internal listener. */
public final class AdapterEventListener implements MediatedInterstitial.Listener {
  public boolean clicked;
  public final InterstitialLoader loader;
  public final MediatedAd config;

  public AdapterEventListener(InterstitialLoader loader, MediatedAd config) {
    this.loader = loader;
    this.config = config;
  }

  public final void onAdFailed(FailureReason error) {
    if (error == FailureReason.NO_FILL) {
      loader.fillAllowed = false;
    }
    MediationTracker.getInstance()
            .recordFailure(loader.cacheKey, config.trackingToken, error);
    loader.loadNextAdapter();
  }

}

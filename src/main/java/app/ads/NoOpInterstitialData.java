/*
 * Acts as an ad that displays nothing. Loading completes synchronously through onLoaded, and show
 * only reports dismissal to the callback.
 */
package app.ads;

import app.ads.Interstitials.InterstitialData;
import app.ads.Interstitials.InterstitialLocation;

/**
 * A fake interstitial data for showing no ad.
 */
public final class NoOpInterstitialData extends InterstitialData {

  public NoOpInterstitialData(InterstitialLocation location) {
    super(location);
    onLoaded();
  }

  @Override public void load() {
    onLoaded();
  }

  @Override
  public void show() {
    if (callback != null) {
      callback.onDismissed();
    }
  }
}

/*
 * Supplies NoOpInterstitialData for any location, so callers get data that is READY at once and
 * shows nothing.
 */
package app.ads;

import android.app.Activity;

import app.ads.Interstitials.InterstitialCreator;
import app.ads.Interstitials.InterstitialData;
import app.ads.Interstitials.InterstitialLocation;

/**
 * A fake interstitial creator for showing no ad.
 */
public final class NoOpInterstitialCreator implements InterstitialCreator {
  @Override
  public InterstitialData create(Activity activity, InterstitialLocation location) {
    return new NoOpInterstitialData(location);
  }
}

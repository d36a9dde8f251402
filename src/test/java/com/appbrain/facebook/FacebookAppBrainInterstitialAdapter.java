/*
 * Implements the interstitial adapter with no behaviour: a request never calls its callback,
 * showing always returns false, and destroy does nothing.
 */
package com.appbrain.facebook;

import android.app.Activity;

import com.appbrain.mediation.AppBrainInterstitialAdapter;

/** A network adapter that never answers, found by the waterfall by its class name. */
public final class FacebookAppBrainInterstitialAdapter implements AppBrainInterstitialAdapter {
  @Override
  public void requestInterstitialAd(Activity activity, String adId, Callback callback) {
  }

  @Override
  public boolean showInterstitial() {
    return false;
  }

  @Override
  public void onDestroy() {
  }
}

/*
 * Loads an AdMob interstitial, keeps it for a later show and forwards its events to the
 * waterfall's callback. The activity given to requestInterstitialAd is kept and reused by
 * showInterstitial. onDestroy only raises a flag that the load callbacks check, so a result
 * arriving afterwards is dropped silently.
 */
package com.appbrain.mediation;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import mediation.FailureReason;

/**
 * AdMob interstitials for the mediation waterfall.
 */
public final class AdMobAppBrainInterstitialAdapter implements AppBrainInterstitialAdapter {
  public Activity activity;
  public InterstitialAd interstitialAd;
  public boolean destroyed;

  @Override
  public void requestInterstitialAd(Activity activity, String adId, final Callback callback) {
    this.activity = activity;
    InterstitialAd.load(activity, adId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
      @Override public void onAdLoaded(InterstitialAd ad) {
        // The load finished after onDestroy: the ad is neither kept nor reported.
        if (destroyed) {
          return;
        }
        interstitialAd = ad;
        // Open and close events are forwarded only once the ad has loaded; the other full-screen
        // events are ignored.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
          @Override public void onAdShowedFullScreenContent() {
            callback.onOpened();
          }

          @Override public void onAdDismissedFullScreenContent() {
            callback.onClosed();
          }
        });
        callback.onLoaded();
      }

      @Override public void onAdFailedToLoad(LoadAdError error) {
        if (!destroyed) {
          callback.onLoadFailed(error.getCode() == AdRequest.ERROR_CODE_NO_FILL ? FailureReason.NO_FILL : FailureReason.ERROR);
        }
      }
    });
  }

  @Override
  public boolean showInterstitial() {
    // Null until a load succeeds, so showing before then or after a failed load returns false.
    if (interstitialAd == null) {
      return false;
    }
    interstitialAd.show(activity);
    return true;
  }

  @Override
  public void onDestroy() {
    destroyed = true;
  }
}

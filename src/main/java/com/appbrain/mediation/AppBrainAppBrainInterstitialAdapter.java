/*
 * Offers the SDK's own interstitial screen to the waterfall. requestInterstitialAd only stores the
 * activity, the parsed ad id and the callback, and reports a load at once; showInterstitial opens
 * the default screen with those and maps its events to the callback.
 */
package com.appbrain.mediation;

import android.app.Activity;

import ads.core.AdConfig;
import ads.core.AdInfo;
import ads.core.AdListener;
import app.core.UiUtils;
import app.interstitial.InterstitialOptions;
import app.interstitial.ViewUtils;
import mediation.FailureReason;

/**
 * The SDK's own interstitial screen as a network of the waterfall. It needs no loading; showing it
 * reports the screen's events.
 */
public final class AppBrainAppBrainInterstitialAdapter implements AppBrainInterstitialAdapter {
  public Activity activity;
  public AdInfo adId;
  public Callback callback;

  @Override
  public void requestInterstitialAd(Activity activity, String adId, final Callback callback) {
    this.activity = activity;
    this.adId = adId == null ? null : AdInfo.parse(adId);
    this.callback = callback;
    // Posted instead of called directly, so onLoaded reaches the caller on the main thread after
    // this method has returned.
    UiUtils.postToMain(new Runnable() {
      @Override public void run() {
        callback.onLoaded();
      }
    });
  }

  @Override
  public boolean showInterstitial() {
    AdConfig config = new AdConfig();
    config.adId = adId;
    ViewUtils.showDefault(activity, true, new InterstitialOptions(config), new AdListener() {
      @Override public void onAdLoaded() {
        // The screen finishing its load is what the waterfall sees as opened.
        callback.onOpened();
      }

      @Override public void onAdImpression() {
      }

      @Override public void onAdClicked() {
        callback.onClicked();
      }

      @Override public void onAdClosed(boolean clicked) {
        callback.onClosed();
      }

      @Override public void onAdError(AdErrorCode errorCode) {
        // Every error code becomes an open failure of type ERROR.
        callback.onOpenFailed(FailureReason.ERROR);
      }
    }, null);
    return true;
  }

  @Override
  public void onDestroy() {
  }
}

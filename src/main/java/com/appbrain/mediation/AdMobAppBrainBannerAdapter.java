/*
 * Loads an AdMob banner sized to the screen and forwards its load, failure and click events to the
 * waterfall's listener. loadBanner creates the AdView that getView hands out and onDestroy
 * releases, so it must run before either; until then getView returns null.
 */
package com.appbrain.mediation;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.core.UiUtils;
import mediation.FailureReason;

/**
 * AdMob banners for the mediation waterfall.
 */
public final class AdMobAppBrainBannerAdapter implements AppBrainBannerAdapter {
  public AdView adView;

  /** 728x90 on large screens, 320x50 otherwise. */
  public static AdSize calcAdSize(Context context) {
    return UiUtils.isLargeScreen(context) ? new AdSize(728, 90) : AdSize.BANNER;
  }

  @Override
  public boolean loadBanner(Context context, String adUnitId, final Listener listener) {
    adView = new AdView(context);
    adView.setAdUnitId(adUnitId);
    adView.setAdSize(calcAdSize(context));
    adView.setAdListener(new AdListener() {
      @Override public void onAdLoaded() {
        listener.onLoaded();
      }

      @Override public void onAdFailedToLoad(LoadAdError error) {
        // Only AdMob's no-fill code becomes NO_FILL; network, request and internal errors all
        // report ERROR.
        listener.onLoadFailed(error.getCode() == AdRequest.ERROR_CODE_NO_FILL ? FailureReason.NO_FILL : FailureReason.ERROR);
      }

      @Override public void onAdClicked() {
        listener.onClicked();
      }
    });
    adView.loadAd(new AdRequest.Builder().build());
    // Always true: the request is asynchronous and its outcome arrives through the listener.
    return true;
  }

  @Override
  public View getView() {
    return adView;
  }

  @Override
  public void onDestroy() {
    adView.destroy();
  }
}

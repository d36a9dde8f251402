/*
 * Wraps the SDK's own AdController banner as a waterfall network: loadBanner builds it with the
 * parsed ad id and a callback that feeds the listener, getView returns the controller itself, and
 * onDestroy clears its banner.
 */
package com.appbrain.mediation;

import android.content.Context;
import android.view.View;

import ads.core.AdController;
import ads.core.AdInfo;
import ads.core.AdCallback;
import mediation.FailureReason;

/**
 * The SDK's own banner as a network of the banner waterfall.
 */
public final class AppBrainAppBrainBannerAdapter implements AppBrainBannerAdapter {
  public AdController banner;

  @Override
  public boolean loadBanner(Context context, String adUnitId, final Listener listener) {
    banner = new AdController(context);
    banner.mediationAllowed = false;
    // A null ad unit leaves the ad id unset instead of parsing it.
    banner.requestFields.bannerAdId = adUnitId == null ? null : AdInfo.parse(adUnitId);
    banner.requestFields.callback = new AdCallback() {
      @Override public void onReady() {
        listener.onLoaded();
      }

      @Override public void onDismissed(boolean clicked) {
        // Any dismissal, clicked or not, counts as a load failure with no fill.
        listener.onLoadFailed(FailureReason.NO_FILL);
      }
    };
    banner.refreshAdCallback();
    banner.update();
    return true;
  }

  @Override
  public View getView() {
    return banner;
  }

  @Override
  public void onDestroy() {
    banner.adLoader.clearBanner();
  }
}

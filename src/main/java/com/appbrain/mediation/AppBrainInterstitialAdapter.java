/*
 * Defines the interstitial side of a waterfall network: request with an activity and id, show once
 * loaded, and destroy when done, with lifecycle events reported through the callback.
 */
package com.appbrain.mediation;

import android.app.Activity;

import mediation.FailureReason;

/**
 * A network's interstitial as a mediation adapter. It reports through the callback on the main
 * thread.
 */
public interface AppBrainInterstitialAdapter {
  void requestInterstitialAd(Activity activity, String adId, Callback callback);

  /** Shows the loaded ad; false when it cannot. */
  boolean showInterstitial();

  void onDestroy();

  interface Callback {
    void onLoaded();

    void onLoadFailed(FailureReason reason);

    void onOpened();

    void onOpenFailed(FailureReason reason);

    void onClicked();

    void onClosed();
  }
}

/*
 * Defines the contract a waterfall network fulfils for banners: load with an ad unit id, hand out
 * the resulting view, and release it on destroy.
 */
package com.appbrain.mediation;

import android.content.Context;
import android.view.View;

import mediation.FailureReason;

/**
 * A network's banner as a mediation adapter. It reports through the listener on the main thread.
 */
public interface AppBrainBannerAdapter {
  /** Starts loading; false when the request cannot be made. */
  boolean loadBanner(Context context, String adUnitId, Listener listener);

  View getView();

  void onDestroy();

  /** Banner events: clicked, failed to load, loaded. */
  interface Listener {
    void onClicked();

    void onLoadFailed(FailureReason reason);

    void onLoaded();
  }
}

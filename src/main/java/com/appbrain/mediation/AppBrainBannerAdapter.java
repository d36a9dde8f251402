package com.appbrain.mediation;

import android.content.Context;
import android.view.View;

import mediation.FailureReason;

/**
 * A network's banner as a mediation adapter. It reports through the listener on the main thread.
 */
public interface AppBrainBannerAdapter {
  /** Starts loading; false when the request cannot be made. */
  boolean loadBanner(Context context, String adUnitId, a_2 listener);

  View getView();

  void onDestroy();

  /** Banner events: a() clicked, b(reason) failed, c() loaded. */
  interface a_2 {
    void a();

    void b(FailureReason reason);

    void c();
  }
}

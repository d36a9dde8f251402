/*
 * A single-method callback interface that receives the loaded banner view.
 */
package app.interstitial;

import android.view.View;

/** Where a banner load hands its result. */
public final class AdCallbacks {
  public interface Handler {
    /** Null when there is no banner. */
    void onBanner(View banner);
  }
}

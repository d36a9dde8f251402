/*
 * A single shared lifecycle listener. Its open finds the activity for the given one and asks
 * ViewUtils to show the offer wall there, with no request.
 */
package app.interstitial;

import android.app.Activity;

import ads.core.ActivityLifecycleListener;
import app.core.UiUtils;

public final class OfferWallOpener implements ActivityLifecycleListener {
  public static final OfferWallOpener instance = new OfferWallOpener();

  @Override public void open(Activity activity) {
    // Opens the offer wall over the activity found from the given one.
    Activity mainActivity = UiUtils.findActivity(activity);
    ViewUtils.showRequest(mainActivity, null);
  }
}

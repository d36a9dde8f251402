package app.interstitial;

import android.app.Activity;

import ads.core.ActivityLifecycleListener;
import app.core.UiUtils;

public final class ActivityListener2 implements ActivityLifecycleListener {
  public static final ActivityListener2 instance = new ActivityListener2();

  @Override public void open(Activity activity) {
    // Opens the offer wall over the activity found from the given one.
    Activity mainActivity = UiUtils.findActivity(activity);
    ViewUtils.showRequest(mainActivity, null);
  }
}

package app.interstitial;

import android.app.Activity;

import ads.core.ActivityLifecycleListener;
import app.core.UiUtils;

public final class ActivityListener2 implements ActivityLifecycleListener {
  public static final ActivityListener2 instance = new ActivityListener2();

  @Override public void open(Activity activity) {
    // On every activity resume, calls ViewUtils.dismissAll for the activity found from the resumed
    // one.
    Activity mainActivity = UiUtils.findActivity(activity);
    ViewUtils.dismissAll(mainActivity, null);
  }
}

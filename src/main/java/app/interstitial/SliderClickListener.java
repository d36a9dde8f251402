/*
 * Holds the activity and the alert of one bar for its click handler.
 */
package app.interstitial;

import android.app.Activity;
import android.view.View;

import proto.AlertData;

/** A tap on an alert bar: it goes, and its link opens as the alert dialog's OK would open it. */
public final class SliderClickListener implements View.OnClickListener {
  public final Activity activity;
  public final AlertData alert;

  public SliderClickListener(Activity activity, AlertData alert) {
    this.activity = activity;
    this.alert = alert;
  }

  @Override
  public void onClick(View view) {
    // The bars are removed and the alert is marked read before the link opens; the positive
    // listener is then called directly, with no dialog and button 0.
    SliderManager.dismiss(alert, true);
    new AlertPositiveListener(activity, alert).onClick(null, 0);
  }
}

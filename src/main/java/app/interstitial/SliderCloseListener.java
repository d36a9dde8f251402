package app.interstitial;

import android.view.View;

import proto.AlertData;

public final class SliderCloseListener implements View.OnClickListener {

  public final AlertData alert;

  public SliderCloseListener(AlertData alertData) {
    this.alert = alertData;
  }

  /**
   * Any tap dismisses the slider for the alert it was built with.
   */
  public final void onClick(View view) {
    SliderManager.dismiss(alert, false);
  }
}

package app.interstitial;

import android.view.View;

import proto.AlertData;

public final class SliderCloseListener implements View.OnClickListener {

  public final AlertData settings;

  public SliderCloseListener(AlertData alertData) {
    this.settings = alertData;
  }

  /**
   * Any tap dismisses the slider for the settings it was built with.
   */
  public final void onClick(View view) {
    SliderManager.dismiss(settings, false);
  }
}

/*
 * Each tap switches the label between VISIBLE and GONE, with the holder animating the change. A
 * label that is INVISIBLE counts as not visible, so the tap makes it VISIBLE.
 */
package app.interstitial;

import android.view.View;
import android.widget.TextView;

import ui.TransitionRoot;

/** A tap on the ad shows or hides the label beside its button. */
public final class LabelToggleClickListener implements View.OnClickListener {
  public final TextView label;
  public final TransitionRoot holder;

  public LabelToggleClickListener(TextView label, TransitionRoot holder) {
    this.label = label;
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    holder.animateNextChange();
    label.setVisibility(label.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
  }
}

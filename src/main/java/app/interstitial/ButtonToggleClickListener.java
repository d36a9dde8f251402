/*
 * Click listener that, on the first tap, hides the first button and adds the second button to the
 * wrapper so that it fills the wrapper. The holder animates the change.
 */
package app.interstitial;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AutoSizeTextView;
import ui.TransitionRoot;

/** A tap on the ad puts its second button, styled as the first, over the whole ad in the first one's place. */
public final class ButtonToggleClickListener implements View.OnClickListener {
  public final TextView secondButton;
  public final AutoSizeTextView firstButton;
  public final RelativeLayout wrapper;
  public final TransitionRoot holder;

  public ButtonToggleClickListener(TextView secondButton, AutoSizeTextView firstButton, RelativeLayout wrapper, TransitionRoot holder) {
    this.secondButton = secondButton;
    this.firstButton = firstButton;
    this.wrapper = wrapper;
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    // A second button that already has a parent was added on an earlier tap, so later taps do
    // nothing. Adding a view that already has a parent would throw.
    if (secondButton.getParent() == null) {
      holder.animateNextChange();
      // INVISIBLE rather than GONE keeps the first button's space in the layout.
      firstButton.setVisibility(View.INVISIBLE);
      wrapper.addView(secondButton, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
  }
}

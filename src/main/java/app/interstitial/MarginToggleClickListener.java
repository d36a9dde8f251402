/*
 * Toggles a view's four margins between zero and a fixed set of values on each click, applying
 * them through TransitionRoot.
 */
package app.interstitial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ui.TransitionRoot;

public final class MarginToggleClickListener implements View.OnClickListener {
  public final View view;
  public final TransitionRoot transitionRoot;
  public final int leftOn;
  public final int topOn;
  public final int rightOn;
  public final int bottomOn;

  public MarginToggleClickListener(ImageView view, TransitionRoot transitionRoot, int leftOn,
                                   int topOn, int rightOn, int bottomOn) {
    this.view = view;
    this.transitionRoot = transitionRoot;
    this.leftOn = leftOn;
    this.topOn = topOn;
    this.rightOn = rightOn;
    this.bottomOn = bottomOn;
  }

  @Override
  public void onClick(View v) {
    int left, top, right, bottom;
    ViewGroup.MarginLayoutParams layoutParams =
        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    // Only the left margin decides the state. Example: with leftOn 8, the first click applies 8
    // and the other on values; the next click sees left 8 and resets all four margins to 0.
    if (layoutParams.leftMargin != 0) {
      right = bottom = left = top = 0;
    } else {
      left = leftOn;
      top = topOn;
      right = rightOn;
      bottom = bottomOn;
    }
    TransitionRoot.setMargins(view, left, top, right, bottom, null);
  }
}

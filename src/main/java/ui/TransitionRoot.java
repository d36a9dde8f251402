/*
 * Wraps the view that holds an ad's changing parts so that a layout change can be animated.
 * setMargins() first calls beginDelayedTransition on the holder's root, then applies the new
 * margins, and the framework animates the change on the next layout pass. Without a holder, the
 * margins simply change at once.
 */
package ui;

import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

/** The view around an ad's parts that change on a tap; the change is animated within it. */
public final class TransitionRoot {
  public final View root;

  public TransitionRoot(View root) {
    this.root = root;
  }

  /** Animates the next layout change inside the root, if there is one. */
  public void animateNextChange() {
    if (root instanceof ViewGroup) {
      TransitionManager.beginDelayedTransition((ViewGroup) root);
    }
  }

  public static void setMargins(View view, int left, int top, int right, int bottom, TransitionRoot holder) {
    if (holder != null) {
      holder.animateNextChange();
    }
    // The view's layout params must be MarginLayoutParams, or this cast throws.
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    params.setMargins(left, top, right, bottom);
    view.setLayoutParams(params);
  }
}

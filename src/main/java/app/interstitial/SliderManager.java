/*
 * Keeps weak references to every bar shown, so dismissing one alert clears all of them at once and
 * then discards the alert.
 */
package app.interstitial;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import proto.AlertData;

import java.lang.ref.WeakReference;
import java.util.List;

/** The alert bars slid in at the bottom of activities (SliderAlertTask). */
public final class SliderManager {
  public static List<WeakReference<View>> sliderViews;

  /** The colour, another while pressed. */
  public static Drawable createBackground(int color, int pressedColor) {
    StateListDrawable background = new StateListDrawable();
    // Pressed is added first because a StateListDrawable uses the first matching state, and the
    // empty set matches every state.
    background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
    background.addState(new int[0], new ColorDrawable(color));
    return background;
  }

  /** Removes every bar and discards the alert (read: its link was followed). */
  public static void dismiss(AlertData alert, boolean wasRead) {
    if (sliderViews != null) {
      for (WeakReference<View> reference : sliderViews) {
        View view = reference.get();
        // Bars that were already collected, or that are no longer attached to a ViewGroup, are
        // skipped.
        if (view != null && view.getParent() instanceof ViewGroup) {
          ((ViewGroup) view.getParent()).removeView(view);
        }
      }
      sliderViews.clear();
    }
    // Runs even when no bar was ever shown and the list is still null.
    AppAlertState.discardAlert(alert, wasRead);
  }
}

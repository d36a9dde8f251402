/*
 * Supplies an animation listener whose start, end and repeat callbacks all do nothing, so
 * attaching it changes nothing about the animation.
 */
package app.interstitial;

import android.view.animation.Animation;

/** Follows an alert bar's slide-in; the bar needs nothing done at its steps. */
public final class SliderAnimationListener implements Animation.AnimationListener {
  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}

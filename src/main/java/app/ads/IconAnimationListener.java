package app.ads;

import android.view.animation.Animation;

import com.zalnonex.ads.IconAdUnit;

import ads.core.DispatchTask;

import app.core.UiUtils;

/**
 * Schedules a follow-up task for the icon ad unit five seconds after its animation ends.
 */
public final class IconAnimationListener implements Animation.AnimationListener {

  public final Animation animation;
  public final IconAdUnit unit;

  public IconAnimationListener(IconAdUnit unit, Animation animation) {
    this.unit = unit;
    this.animation = animation;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    Animation lastAnimation = this.animation;
    // The task runs on the main thread 5000 ms after the end. It uses the animation captured at
    // construction, not the one passed in.
    UiUtils.postToMainDelayed(
            new DispatchTask(
                    1, unit, lastAnimation), 5000L);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
    // Nothing to do here.
  }

  @Override
  public void onAnimationStart(Animation animation) {
    // Nothing to do here.
  }
}

package ui.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Shared interpolator instances. MotionSpec puts the compat ones in place of platform
 * interpolators it reads from animators.
 */
public final class Interpolators {
  public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
  public static final r0.b_2 accelerateDecelerateInterpolator = new r0.b_2();
  public static final r0.a_2 accelerateInterpolatorCompat = new r0.a_2();
  public static final r0.c_2 decelerateInterpolatorCompat = new r0.c_2();
  public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
}

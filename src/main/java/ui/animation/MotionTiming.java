/*
 * Holds the timing for one animated property. Delay, duration and interpolator are fixed at
 * construction, while repeatCount and repeatMode stay 0 until a caller sets them.
 */
package ui.animation;

import android.animation.TimeInterpolator;

/** Start delay, duration, interpolator and repeat settings of one animated property. */
public final class MotionTiming {
  public final long delay;
  public final long duration;
  public final TimeInterpolator interpolator;
  public int repeatCount;
  public int repeatMode;

  public MotionTiming(long delay, long duration, TimeInterpolator interpolator) {
    this.delay = delay;
    this.duration = duration;
    this.interpolator = interpolator;
  }
}

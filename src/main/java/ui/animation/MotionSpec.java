/*
 * Captures the timing and value holders of object animators, keyed by property name, so animations
 * defined in resources can be looked up per property. fromResource inflates an animator, unwraps
 * an AnimatorSet into its child animators and passes them to fromAnimators. fromAnimators records
 * each animator's values and a MotionTiming with its delay, duration, interpolator and repeat
 * settings. getTiming then returns the timing for a property name.
 */
package ui.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

/**
 * Timings and property values of a set of object animators, grouped by property name.
 */
public final class MotionSpec {

  /**
   * MotionTiming per property name, taken from the last animator seen for that name.
   */
  public final SimpleArrayMap<String, MotionTiming> timings = new SimpleArrayMap<>();

  /**
   * Value holders per property name; a later animator for the same name replaces an earlier entry.
   */
  public final SimpleArrayMap<String, PropertyValuesHolder[]> propertyValues = new SimpleArrayMap<>();

  /** Creates an instance of {@link MotionSpec} from a list of object animators. */
  public static MotionSpec fromAnimators(ArrayList<Animator> animators) {
    MotionSpec motionSpec = new MotionSpec();
    int size = animators.size();
    for (int i = 0; i < size; i++) {
      Animator animator = animators.get(i);
      // Any animator that is not an ObjectAnimator, including a nested AnimatorSet, rejects the
      // whole list.
      if (!(animator instanceof ObjectAnimator)) {
        throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
      }

      ObjectAnimator objectAnimator = (ObjectAnimator) animator;
      motionSpec.propertyValues.put(objectAnimator.getPropertyName(), objectAnimator.getValues());
      String propertyName = objectAnimator.getPropertyName();
      long startDelay = objectAnimator.getStartDelay();
      long duration = objectAnimator.getDuration();
      // Replace the platform interpolators by their compat counterparts.
      TimeInterpolator interpolator = objectAnimator.getInterpolator();
      // Platform interpolators, and a missing one, are swapped for shared instances.
      // Accelerate-decelerate or null becomes fast-out-slow-in, accelerate becomes
      // fast-out-linear-in, and decelerate becomes linear-out-slow-in; any other interpolator is
      // kept as is.
      if (interpolator instanceof AccelerateDecelerateInterpolator || interpolator == null) {
        interpolator = Interpolators.fastOutSlowInInterpolator;
      } else if (interpolator instanceof AccelerateInterpolator) {
        interpolator = Interpolators.fastOutLinearInInterpolator;
      } else if (interpolator instanceof DecelerateInterpolator) {
        interpolator = Interpolators.linearOutSlowInInterpolator;
      }
      MotionTiming timing = new MotionTiming(startDelay, duration, interpolator);
      timing.repeatCount = objectAnimator.getRepeatCount();
      timing.repeatMode = objectAnimator.getRepeatMode();
      motionSpec.timings.put(propertyName, timing);
    }
    return motionSpec;
  }

  /** Returns the {@link MotionTiming} for the key; throws if there is none. */
  public MotionTiming getTiming(String key) {
    // Throws IllegalArgumentException for a property name with no timing.
    if (timings.getOrDefault(key, null) == null) {
      throw new IllegalArgumentException();
    }
    return timings.getOrDefault(key, null);
  }

  /**
   * Loads the motion spec from an animator resource. Returns null if the resource can't be
   * loaded.
   */
  public static MotionSpec fromResource(Context context, int id) {
    try {
      Animator animator = AnimatorInflater.loadAnimator(context, id);
      // Only the set's direct children are used; a nested set makes fromAnimators throw, which the
      // catch below turns into null.
      if (animator instanceof AnimatorSet) {
        return fromAnimators(((AnimatorSet) animator).getChildAnimations());
      } else if (animator != null) {
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(animator);
        return fromAnimators(animators);
      } else {
        return null;
      }
    } catch (Exception e) {
      // Inflation failures, such as an unknown resource id, give null instead of an exception.
      return null;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof MotionSpec)) {
      return false;
    }
    MotionSpec that = (MotionSpec) o;
    // Equality and hash use only the timings, not propertyValues, which keeps the two consistent.
    return timings.equals(that.timings);
  }

  @Override
  public int hashCode() {
    return timings.hashCode();
  }

  @Override
  public String toString() {
    return "\n"
        + MotionSpec.class.getName()
        + "{"
        + Integer.toHexString(System.identityHashCode(this))
        + " timings: "
        + timings
        + "}\n";
  }
}

package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

public final class UiUtils {
  public static Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * The wrap limit of nextSequence; values run 1 through 65435 and then repeat.
   */
  public static final SequenceCounter wideCounter = new SequenceCounter(65435);
  public static final SequenceCounter narrowCounter = new SequenceCounter(255);

  /**
   * Returns the next number of a counter that starts over at 1 once it passes 65435. Useful as an in-process
   * identifier, for example with PendingIntents.
   */
  public static int nextSequence() {
    SequenceCounter counter = wideCounter;
    int value;
    // The read and the increment share one lock on the counter, so two threads never get the same
    // value between wraps. Example: with current at 65435 the call returns 65435 and the next call
    // returns 1.
    synchronized (counter) {
      value = counter.current;
      counter.current = value + 1;
      if (counter.current > counter.max) {
        counter.current = 1;
      }
    }
    return value;
  }

  /** Returns true if the given activity is going away (destroyed, changing configuration or finishing). */
  public static boolean isActivityGone(Activity activity) {
    if (activity.isDestroyed()) {
      return true;
    }
    if (activity.isChangingConfigurations()) {
      return true;
    }
    return activity.isFinishing();
  }

  /**
   * Returns true if the given Context represents a large screen device, i.e. a tablet.
   */
  public static boolean isLargeScreen(Context context) {
    // screenLayout packs several fields, so the size bits are masked out first; SMALL, NORMAL and
    // UNDEFINED sizes give false.
    int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    return screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
        screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /**
   * Returns true if the current thread is the main Android thread.
   */
  public static boolean isOnMainThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }

  /**
   * Schedules the given runnable to be run on the main thread (the UI thread).
   * @param runnable must be a non-null Runnable object.
   */
  public static void postToMain(Runnable runnable) {
    mainHandler .post(runnable);
  }

  /**
   * Schedules the given runnable to be run on the main thread (the UI thread) after the given delay.
   * @param runnable must be a non-null Runnable object.
   */
  public static void postToMainDelayed(Runnable runnable, long delayMillis) {
    mainHandler.postDelayed(runnable, delayMillis);
  }

  /**
   * Runs the given runnable on the current thread if running on the main thread,
   * or otherwise schedules it to be run on the main thread.
   * @param runnable must be a non-null Runnable object.
   */
  public static void runOnMain(Runnable runnable) {
    // On the main thread the runnable finishes before this returns; from any other thread it only
    // runs later.
    if (isOnMainThread()) {
      runnable.run();
    } else {
      mainHandler.post(runnable);
    }
  }

  /**
   * Finds the underlying activity associated with the given context. Returns null
   * if the Context doesn't have an attached Activity (i.e. it's an application context
   * or a service context, or some other less common case.)
   */
  public static Activity unwrapActivity(Activity activity) {
    return findActivity(activity);
  }

  public static Activity findActivity(Context context) {
    // Unwraps ContextWrapper layers until the first Activity. A null context or any non-wrapper
    // base context ends the walk with null.
    while (!(context instanceof Activity)) {
      if (!(context instanceof ContextWrapper)) {
        return null;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    return (Activity) context;
  }
}

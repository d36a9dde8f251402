package app.interstitial;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * The ad SDK's activity hooks: the first prepared activity registers them for the whole app; an
 * activity that resumes joins the session (SessionTimer), one that pauses leaves it
 * (ActivityPauseTask).
 */
public final class ActivityInitializer implements Application.ActivityLifecycleCallbacks {
  public static boolean registered;

  public static synchronized void prepare(Activity activity) {
    if (!registered) {
      registered = true;
      activity.getApplication().registerActivityLifecycleCallbacks(new ActivityInitializer());
    }
    resumed(activity);
  }

  /** The first activity of a session starts the timer's interval. */
  public static void resumed(Activity activity) {
    SessionTimer timer = PromoFeatures.instance.sessionTimer;
    synchronized (timer) {
      timer.active = true;
      if (timer.activities.isEmpty()) {
        timer.lastTime = SystemClock.elapsedRealtime();
        if (timer.lastStartTime == 0L) {
          timer.lastStartTime = System.currentTimeMillis();
        }
      }
      timer.activities.add(activity);
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    resumed(activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    new ActivityPauseTask(PromoFeatures.instance.sessionTimer, activity).run();
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }
}

/*
 * Ties activity lifecycle events to the shared session timer and session statistics. prepare
 * registers the callbacks once per process and counts the calling activity as resumed. Every later
 * resume adds the activity to timer.activities and opens a new session when that collection was
 * empty. Every pause runs ActivityPauseTask, and an empty collection afterwards records the
 * session end. Creation without saved state, outside the SDK's own screens, schedules a delayed
 * show after 500 ms.
 */
package app.interstitial;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import app.core.UiUtils;
import com.appbrain.AppBrainActivity;

/**
 * The ad SDK's activity hooks: the first prepared activity registers them for the whole app; an
 * activity that resumes joins the session (SessionTimer), one that pauses leaves it
 * (ActivityPauseTask).
 */
public final class ActivityInitializer implements Application.ActivityLifecycleCallbacks {
  /**
   * A plain static flag, read and set only inside the synchronized prepare.
   */
  public static boolean registered;

  public static synchronized void prepare(Activity activity) {
    if (!registered) {
      registered = true;
      activity.getApplication().registerActivityLifecycleCallbacks(new ActivityInitializer());
    }
    resumed(activity);
  }

  /** The first activity of a session starts the timer's interval; the server hosts get looked up. */
  public static void resumed(Activity activity) {
    // Created on the first resume and reused after that.
    if (HostCache.instance == null) {
      HostCache.instance = new HostCache();
    }
    new HostPrefetcher(HostCache.instance).run();
    SessionTimer timer = PromoFeatures.instance.sessionTimer;
    synchronized (timer) {
      timer.active = true;
      // An empty collection opens a new session: the count goes up by one, and the wall-clock
      // start and the elapsed-time base are reset.
      if (timer.activities.isEmpty()) {
        SessionStats.get().sessionCount++;
        SessionStats.get().sessionStart = System.currentTimeMillis();
        timer.lastTime = SystemClock.elapsedRealtime();
        // Filled only while it is still 0, so an existing value is kept.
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
    // Interstitial events and server alerts; none over the SDK's own screens.
    new ActivityResumeTask(LegacyPrefsCleaner.instance, activity, activity instanceof AppBrainActivity).run();
    AppAlertState.showServedAlert(activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    LegacyPrefsCleaner.instance.paused(activity);
    SessionTimer timer = PromoFeatures.instance.sessionTimer;
    new ActivityPauseTask(timer, activity).run();
    // Checked under the timer's lock and after the pause task, so the end time is recorded only
    // when the pause left no activity.
    synchronized (timer) {
      if (timer.activities.isEmpty()) {
        SessionStats.get().sessionEnd = System.currentTimeMillis();
      }
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    new ActivityCreatedTask(LegacyPrefsCleaner.instance, activity, savedInstanceState).run();
    // Skipped for recreated activities and for the ad SDK's own screens.
    if (savedInstanceState == null && !(activity instanceof AppBrainActivity)) {
      UiUtils.postToMainDelayed(new DelayedShowRunnable(activity), 500L);
    }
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

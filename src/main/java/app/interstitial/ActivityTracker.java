/*
 * Relays pause, resume and destroy callbacks from the application to the listener set that the
 * shared registry keeps for each activity, and ignores the other lifecycle callbacks. Pause and
 * resume leave the registry entry in place. Destroy removes the entry, so the activity's listeners
 * are called one last time and then dropped from the map.
 */
package app.interstitial;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.interstitial.ActivityListenerRegistry.LifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Forwards activity lifecycle events to the listeners registered for each activity.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
  public final ActivityListenerRegistry registry;

  public ActivityTracker(ActivityListenerRegistry registry) {
    this.registry = registry;
  }

  @Override
  public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public final void onActivityDestroyed(Activity activity) {
    // The entry is taken out of the map before the listeners run, so a later event for the same
    // activity finds nothing; an activity with no entry gets no calls.
    Set<LifecycleListener> listenerSet = registry.listenersByActivity.remove(activity);
    if (listenerSet != null) {
      for (LifecycleListener listener : listenerSet) {
        listener.onDestroy();
      }
    }
  }

  @Override
  public final void onActivityPaused(Activity activity) {
    Set<LifecycleListener> listenerSet = registry.listenersByActivity.get(activity);
    // Iterating a copy means a listener that registers or unregisters during onPause does not
    // change the loop in progress.
    List<LifecycleListener> listeners = listenerSet == null
        ? Collections.<LifecycleListener>emptyList()
        : new ArrayList<LifecycleListener>(listenerSet);
    for (LifecycleListener listener : listeners) {
      listener.onPause();
    }
  }

  @Override
  public final void onActivityResumed(Activity activity) {
    Set<LifecycleListener> listenerSet = registry.listenersByActivity.get(activity);
    List<LifecycleListener> listeners = listenerSet == null
        ? Collections.<LifecycleListener>emptyList()
        : new ArrayList<LifecycleListener>(listenerSet);
    for (LifecycleListener listener : listeners) {
      listener.onResume();
    }
  }

  @Override
  public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public final void onActivityStarted(Activity activity) {
  }

  @Override
  public final void onActivityStopped(Activity activity) {
  }
}

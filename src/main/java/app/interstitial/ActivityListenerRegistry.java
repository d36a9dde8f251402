/*
 * Keeps, per activity, the set of lifecycle listeners callers have registered, so that an activity
 * tracker hooked into the application can look them up. The first registration with a non-null
 * activity creates the shared registry and installs the tracker, and later calls reuse both. Weak
 * keys let activities drop out without explicit cleanup, and unregister removes a listener from
 * every activity's set.
 */
package app.interstitial;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public final class ActivityListenerRegistry {
  public static ActivityListenerRegistry instance;
  public WeakHashMap<Activity, Set<LifecycleListener>> listenersByActivity;

  public ActivityListenerRegistry() {
    listenersByActivity = new WeakHashMap<Activity, Set<LifecycleListener>>();
  }

  /**
   * Register a lifecycle listener for the given activity.
   *
   * @param activity The activity, can be null.
   * @param listener The listener.
   */
  public static void register(Activity activity, LifecycleListener listener) {
    if (activity == null) {
      Log.println(Log.WARN, "AppBrain",
          "Activity not found from Context, couldn't register lifecycle listener. "
              + "Mediated ads may not work optimally.");
      return;
    }
    if (instance == null) {
      instance = new ActivityListenerRegistry();
      // Runs only alongside the registry's creation, so the application never gets a second
      // tracker from later registrations.
      activity.getApplication().registerActivityLifecycleCallbacks(new ActivityTracker(instance));
    }
    ActivityListenerRegistry inst = instance;
    // A destroyed activity gets no entry; otherwise the listener joins a set, so registering it
    // twice for one activity keeps a single copy.
    if (!activity.isDestroyed()) {
      Set<LifecycleListener> listenerSet = inst.listenersByActivity.get(activity);
      if (listenerSet == null) {
        listenerSet = new HashSet<LifecycleListener>();
        inst.listenersByActivity.put(activity, listenerSet);
      }
      listenerSet.add(listener);
    }
  }

  public static void unregister(LifecycleListener listener) {
    ActivityListenerRegistry inst = instance;
    if (inst == null) {
      return;
    }
    for (Set<LifecycleListener> listeners : inst.listenersByActivity.values()) {
      listeners.remove(listener);
    }
  }

  public interface LifecycleListener {
    void onResume();

    void onPause();

    void onDestroy();
  }
}

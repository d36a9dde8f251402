/*
 * A single callback that is given the activity it should act on.
 */
package ads.core;

import android.app.Activity;

/** What runs for an activity (the "more apps" button opens it through this). */
public interface ActivityLifecycleListener {
  void open(Activity activity);
}

/*
 * Launches an alert's target through the activity when there is one; otherwise it opens a view
 * intent with no activity, building a store details URI for type 2.
 */
package app.interstitial;

import android.app.Activity;
import android.net.Uri;

/** Opens a notification alert's link (see ActionLauncher); without an activity, from the app. */
public final class AlertNotifier {
  public static void show(Activity activity, String target, int type) {
    if (activity != null) {
      ActionLauncher.launch(activity, target, type);
    } else {
      PlayStoreRedirector.startViewIntent(null, Uri.parse(type == 2 ? "market://details?id=" + target : target));
    }
  }
}

/*
 * Routes an alert action by type to the offer wall, an installed app's launch intent, or a view
 * intent for a store page or a plain link.
 */
package app.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens what an alert's button points at: 1 a link, 2 an app's store page, 3 an app, 4 the offer wall. */
public final class ActionLauncher {
  public static void launch(Activity activity, String target, int type) {
    if (type == 4) {
      ViewUtils.showRequest(activity, null);
    } else if (type == 3 && activity.getPackageManager().getLaunchIntentForPackage(target) != null) {
      activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(target));
    } else {
      PlayStoreRedirector.startViewIntent(activity, Uri.parse(type == 2 ? "market://details?id=" + target : target));
    }
  }
}

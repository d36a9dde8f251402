/*
 * Receives the broadcast that the system share chooser sends after the user picks a target. It
 * tells every registered ShareActivity callback that sharing finished, then logs the picked
 * package to analytics.
 */
package chooser;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import analytics.Analytics;

/** The "native" arm of the share experiment: the system chooser reports the picked app here. */
public final class ShareExperiment
{
  public static class ShareReceiver
    extends BroadcastReceiver
  {
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public final void onReceive(Context context, Intent intent)
    {
      ComponentName chosenComponent = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
      // EXTRA_CHOSEN_COMPONENT exists from API 22 and may be absent; the event is then logged with
      // "?" as the package.
      String packageName = chosenComponent == null ? "?" : chosenComponent.getPackageName();
      for (ShareActivity.ShareCallback callback : ShareActivity.CALLBACKS)
      {
        callback.onShareCompleted();
      }
      Analytics.logEvent("share_experiment", "share_click_native", packageName, 1L);
    }
  }
}

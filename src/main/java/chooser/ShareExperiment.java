package chooser;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import analytics.Analytics;

/** The "native" arm of the share experiment: the system chooser reports the picked app here. */
public final class ShareExperiment
{
  public static class ShareReceiver
    extends BroadcastReceiver
  {
    @Override
    @TargetApi(22)
    public final void onReceive(Context context, Intent intent)
    {
      ComponentName chosenComponent = (ComponentName)intent.getParcelableExtra("android.intent.extra.CHOSEN_COMPONENT");
      String packageName = chosenComponent == null ? "?" : chosenComponent.getPackageName();
      intent.getBundleExtra("extra_data");
      for (ShareActivity.ShareCallback callback : ShareActivity.CALLBACKS)
      {
        callback.onShareCompleted();
      }
      Analytics.logEvent("share_experiment", "share_click_native", packageName, 1L);
    }
  }
}

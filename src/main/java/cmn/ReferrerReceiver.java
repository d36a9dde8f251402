/*
 * Stores the "referrer" extra of a received broadcast in default SharedPreferences, keeping only
 * the first value. After storing, an optional static Runnable is run; retrieve reads the stored
 * value back, or null before any is stored.
 */
package cmn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import app.core.AppContext;
import app.core.PrefsManager;
import app.core.Preconditions;

public class ReferrerReceiver
  extends BroadcastReceiver
{
  private static final String REF_KEY = "cmn.refkey";
  /**
   * Static, so one callback is shared by every receiver instance and by direct setReferrer calls.
   */
  private static Runnable onReceived;
  
  public static String retrieve()
  {
    return PreferenceManager.getDefaultSharedPreferences(AppContext.get()).getString(REF_KEY, null);
  }
  
  public static void setOnReceivedRunnable(Runnable runnable)
  {
    // A second call only logs a warning and still replaces the earlier runnable.
    Preconditions.checkWarn("onReceived can only be set once", onReceived == null);
    onReceived = runnable;
  }
  
  public static void setReferrer(String referrer)
  {
    // The value is stored before the callback runs, so retrieve inside the callback already sees
    // the new referrer.
    PrefsManager.commitEditor(PreferenceManager.getDefaultSharedPreferences(AppContext.get()).edit().putString(REF_KEY, referrer));
    Runnable runnable = onReceived;
    if (runnable != null) {
      runnable.run();
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String referrer = intent.getStringExtra("referrer");
    // A referrer is ignored once one is stored, so later broadcasts never overwrite the first.
    if ((referrer != null) && (retrieve() == null)) {
      setReferrer(referrer);
    }
  }
}

package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import app.core.PrefsManager;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.zalnonex.image.ImagePreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import proto.AlertData;
import proto.RemoteConfig;
import proto.SettingEntry;
import stubserver.ServerLogHost;
import stubserver.StubServer;

/** J19: a server alert (dialog) and the rate-the-app feedback dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AlertFeedbackJobTest {
  /** Hands the app a settings update, as the ad server's answer does. */
  public static void serve(String key, String value) {
    SettingEntry entry = new SettingEntry();
    entry.key = key;
    entry.value = value;
    entry.presenceBits |= 3;
    RemoteConfig config = new RemoteConfig();
    config.extSettings.add(entry);
    RemoteSettings.InstanceHolder.INSTANCE.applyUpdate(config);
  }

  static AlertDialogFragment alertOn(Activity activity, int id) {
    ShadowLooper.idleMainLooper();
    return (AlertDialogFragment) activity.getFragmentManager().findFragmentByTag("appbrain.internal.AppAlertDialogManager" + id);
  }

  @Test
  public void aServedAlertShowsOnceAndStaysDiscarded() {
    AlertData alert = new AlertData();
    alert.id = 41;
    alert.message = "New filters are here";
    alert.bitField0 |= 3;
    ActivityInitializer.registered = false;
    AppAlertState.discardedAlertIds = null;
    synchronized (ConfigReader.getPrefs()) {
      ConfigReader.getPrefs().strings.remove("discarded_app_alert_ids");
    }
    serve("appalert", Base64.encodeToString(alert.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP));

    Activity screen = Robolectric.buildActivity(ImagePreferenceActivity.class).setup().get();
    AlertDialogFragment shown = alertOn(screen, 41);
    assertNotNull(shown);
    AlertDialog dialog = (AlertDialog) shown.getDialog();
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("41", PrefsManager.instance.getSdkPrefs().getString("discarded_app_alert_ids", ""));

    Activity again = Robolectric.buildActivity(ImagePreferenceActivity.class).setup().get();
    assertNull(alertOn(again, 41));
  }

  FeedbackDialogs.RatingFeedbackDialog rate(Activity activity, float stars, String text) {
    FeedbackDialogs.RatingFeedbackDialog rating = new FeedbackDialogs.RatingFeedbackDialog();
    FeedbackDialogs.showFeedbackDialog(activity, rating);
    ShadowLooper.idleMainLooper();
    rating.ratingBar.setRating(stars);
    rating.feedbackInput.setText(text);
    ((AlertDialog) rating.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    return rating;
  }

  static void awaitSent(String line) throws InterruptedException {
    for (int i = 0; i < 1500 && !ServerLogHost.RECEIVED.contains(line); i++) {
      Thread.sleep(10);
    }
    assertTrue(ServerLogHost.RECEIVED.contains(line));
  }

  @Test
  public void aGoodRatingIsSentCopiedAndLeadsToTheStore() throws Exception {
    StubServer.start();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    rate(activity, 5, "Lovely effects");
    awaitSent("feedback=5.0&msg=Lovely+effects");
    assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("feedback_complete", false));
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("Lovely effects", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    FeedbackDialogs.PostFeedbackDialog post = null;
    for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
      if (fragment instanceof FeedbackDialogs.PostFeedbackDialog) {
        post = (FeedbackDialogs.PostFeedbackDialog) fragment;
      }
    }
    ((AlertDialog) post.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("market://details?id=" + activity.getPackageName(),
        org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void noStarKeepsTheDialogAndAFairRatingIsOnlyThanked() throws Exception {
    StubServer.start();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FeedbackDialogs.RatingFeedbackDialog rating = rate(activity, 0, "");
    assertEquals(activity.getString(R.string.feedback_tap), ShadowToast.getTextOfLatestToast());
    assertTrue(rating.getDialog().isShowing());

    rating.ratingBar.setRating(3);
    ((AlertDialog) rating.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    awaitSent("feedback=3.0&msg=");
    assertEquals(activity.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void theDialogIsOfferedAfterThePeriodAtMostMaxTimesAndNeverOnceDone() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
        Robolectric.buildActivity(Activity.class).get().getApplication());
    int now = (int) (System.currentTimeMillis() / 1000);
    int day = 24 * 60 * 60;
    prefs.edit().putInt("feedback_last_shown", now - 2 * day).commit();
    assertFalse(FeedbackDialogs.shouldShowFeedback(prefs));
    prefs.edit().putInt("feedback_last_shown", now - 4 * day).commit();
    assertTrue(FeedbackDialogs.shouldShowFeedback(prefs));
    prefs.edit().putInt("feedback_times_shown", 3).commit();
    assertFalse(FeedbackDialogs.shouldShowFeedback(prefs));
    prefs.edit().putInt("feedback_times_shown", 0).putBoolean("feedback_complete", true).commit();
    assertFalse(FeedbackDialogs.shouldShowFeedback(prefs));
  }
}

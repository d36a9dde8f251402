/*
 * Exercises two dialog flows through real activities. The first is a server alert, delivered as a
 * settings update and shown as a dialog fragment. The second is the rate-the-app dialogs shown on
 * Back in the launcher. serve wraps a key and value in a RemoteConfig as if the server had sent
 * it; alertOn and shown idle the main looper before looking up fragments, because fragments are
 * added by posted transactions. The feedback tests move feedback_last_shown back by days to make
 * the dialog due, press Back, drive the rating dialog's buttons and wait for the feedback line to
 * reach the stub log server.
 */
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

import com.appspot.swisscodemonkeys.effects.app.EffectsPickImage;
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
    // Alert fragments are tagged with a fixed prefix plus the alert id, so id 41 finds that alert
    // only.
    return (AlertDialogFragment) activity.getFragmentManager().findFragmentByTag("appbrain.internal.AppAlertDialogManager" + id);
  }

  @Test
  public void aServedAlertShowsOnceAndStaysDiscarded() {
    AlertData alert = new AlertData();
    alert.id = 41;
    alert.message = "New filters are here";
    alert.bitField0 |= 3;
    // Static and stored state left by earlier tests is reset, both in memory and in prefs, so
    // alert 41 does not start out discarded.
    ActivityInitializer.registered = false;
    AppAlertState.discardedAlertIds = null;
    synchronized (ConfigReader.getPrefs()) {
      ConfigReader.getPrefs().strings.remove("discarded_app_alert_ids");
    }
    // The alert's serialized bytes are served under appalert as URL-safe Base64 without line
    // breaks.
    serve("appalert", Base64.encodeToString(alert.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP));

    Activity screen = Robolectric.buildActivity(ImagePreferenceActivity.class).setup().get();
    AlertDialogFragment shown = alertOn(screen, 41);
    assertNotNull(shown);
    AlertDialog dialog = (AlertDialog) shown.getDialog();
    // The neutral button dismisses the alert and records its id as discarded.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    ShadowLooper.idleMainLooper();
    // Discarded ids are kept as a string in the SDK prefs; with one id the string is just 41.
    assertEquals("41", PrefsManager.instance.getSdkPrefs().getString("discarded_app_alert_ids", ""));

    Activity again = Robolectric.buildActivity(ImagePreferenceActivity.class).setup().get();
    // A new activity of the same kind shows nothing, so the discard outlasts the screen it
    // happened on.
    assertNull(alertOn(again, 41));
  }

  /** Presses Back in the launcher, a few days after the feedback baseline when due, and finds the dialog of the given type. */
  static <T> T back(Activity launcher, boolean due, Class<T> type) {
    // Seconds since the epoch as an int, the form in which feedback_last_shown is stored.
    int now = (int) (System.currentTimeMillis() / 1000);
    // Four days back when due, otherwise now; the period test shows 2 days is too soon and 4 is
    // enough.
    PreferenceManager.getDefaultSharedPreferences(launcher).edit().putInt("feedback_last_shown", now - (due ? 4 : 0) * 24 * 60 * 60).commit();
    launcher.onBackPressed();
    return shown(launcher, type);
  }

  static <T> T shown(Activity activity, Class<T> type) {
    ShadowLooper.idleMainLooper();
    for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        return type.cast(fragment);
      }
    }
    return null;
  }

  static void ok(FeedbackDialogs.RatingFeedbackDialog rating, float stars, String text) {
    // Fills the dialog's widgets and presses OK; a rating of 0 leaves the dialog open with a hint
    // toast, as the test checks.
    rating.ratingBar.setRating(stars);
    rating.feedbackInput.setText(text);
    ((AlertDialog) rating.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  static void awaitSent(String line) throws InterruptedException {
    // Does not idle the looper, because the send completes on another thread and lands in the log
    // server's list; waits up to about 15 s.
    for (int i = 0; i < 1500 && !ServerLogHost.RECEIVED.contains(line); i++) {
      Thread.sleep(10);
    }
    assertTrue(ServerLogHost.RECEIVED.contains(line));
  }

  @Test
  public void backInTheLauncherAsksForARatingSendsItAndOffersTheStore() throws Exception {
    StubServer.start();
    Activity fresh = Robolectric.buildActivity(EffectsPickImage.class).setup().get();
    // When not due, Back finishes the launcher without a dialog.
    assertNull(back(fresh, false, FeedbackDialogs.RatingFeedbackDialog.class));
    assertTrue(fresh.isFinishing());

    Activity launcher = Robolectric.buildActivity(EffectsPickImage.class).setup().get();
    FeedbackDialogs.RatingFeedbackDialog rating = back(launcher, true, FeedbackDialogs.RatingFeedbackDialog.class);
    // Zero stars are rejected: a toast asks for a tap and the dialog stays open.
    ok(rating, 0, "");
    assertEquals(launcher.getString(R.string.feedback_tap), ShadowToast.getTextOfLatestToast());
    assertTrue(rating.getDialog().isShowing());
    assertFalse(launcher.isFinishing());

    ok(rating, 4, "Lovely effects");
    // Rating and message arrive form-encoded, with a space written as a plus.
    awaitSent("feedback=4.0&msg=Lovely+effects");
    ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
    // The typed text is also copied to the clipboard.
    assertEquals("Lovely effects", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    FeedbackDialogs.PostFeedbackDialog post = shown(launcher, FeedbackDialogs.PostFeedbackDialog.class);
    ((AlertDialog) post.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("market://details?id=" + launcher.getPackageName(),
        org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity().getDataString());
    assertTrue(launcher.isFinishing());
  }

  @Test
  public void cancelLeavesAndAFairRatingIsOnlyThanked() throws Exception {
    StubServer.start();
    Activity cancelled = Robolectric.buildActivity(EffectsPickImage.class).setup().get();
    FeedbackDialogs.RatingFeedbackDialog rating = back(cancelled, true, FeedbackDialogs.RatingFeedbackDialog.class);
    ((AlertDialog) rating.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(cancelled.isFinishing());

    Activity launcher = Robolectric.buildActivity(EffectsPickImage.class).setup().get();
    // 3 stars are only thanked with a toast: no follow-up dialog appears, and the launcher
    // finishes.
    ok(back(launcher, true, FeedbackDialogs.RatingFeedbackDialog.class), 3, "");
    awaitSent("feedback=3.0&msg=");
    assertEquals(launcher.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
    assertNull(shown(launcher, FeedbackDialogs.PostFeedbackDialog.class));
    assertTrue(launcher.isFinishing());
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
    // Three earlier showings reach the limit, so nothing is offered even when due.
    prefs.edit().putInt("feedback_times_shown", 3).commit();
    assertFalse(FeedbackDialogs.shouldShowFeedback(prefs));
    // Once marked complete, the dialog is never offered again, even with the count reset to 0.
    prefs.edit().putInt("feedback_times_shown", 0).putBoolean("feedback_complete", true).commit();
    assertFalse(FeedbackDialogs.shouldShowFeedback(prefs));
  }
}

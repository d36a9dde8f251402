/*
 * Exercises the interstitial paths end to end under Robolectric: leaving the share screen, the
 * default house interstitial with its close cross, and a rule the server sends for when an
 * activity starts. setUp resets the shared static state before every test, so ads start enabled,
 * no earlier show or registration carries over, and the session is old enough for an ad.
 * leaveShareScreen builds the share screen and pumps the main looper until its interstitial stops
 * loading. It then hands the screen a finished share result. Each test inspects the shown dialog,
 * or the fragment found by its tag, and checks whether the screen finishes.
 */
package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import app.ads.Interstitials;
import app.core.UpgradeDialog;

import chooser.ShareActivity;

import com.zalnonex.image.ImagePreferenceActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import proto.EventList;
import proto.InterstitialEvent;
import start.StandInApp;

/** J17: interstitials at the app's places (with their pause) and on the server's event rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class InterstitialJobTest {
  /** Draws the window and answers its pixel at (x, y) inside view. */
  public static int pixel(View window, View view, int x, int y) {
    // Draws the whole window rather than the view alone, so the pixel also includes whatever lies
    // under a transparent view. The view's offset in the window maps (x, y) into the bitmap: a
    // view at (40, 100) read at (10, 5) gives pixel (50, 105).
    Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(shot));
    int[] at = new int[2];
    view.getLocationInWindow(at);
    return shot.getPixel(at[0] + x, at[1] + y);
  }

  @Before
  public void setUp() throws Exception {
    // A session that began ten minutes ago, so the half-pause since its start has passed.
    UpgradeDialog.firstSeen = System.currentTimeMillis() - 600_000L;
    UpgradeDialog.lastSeen = System.currentTimeMillis();
    // Ads on, though a test before may have bought them away.
    Interstitials.setAdsEnabled(RuntimeEnvironment.getApplication(), true);
    // Clears the static creators so nothing an earlier test set up carries over.
    Interstitials.creators = null;
    // A new application for this test: the SDK hooks register with it again.
    ActivityInitializer.registered = false;
    // Long.MIN_VALUE stands for an interstitial that has never been shown, so no earlier show
    // holds back this test's first ad.
    InterstitialManager.InstanceHolder.INSTANCE.lastShownTime = Long.MIN_VALUE;
  }

  /**
   * Used twice by the first test, so its second call meets the pause the first ad started.
   */
  ShareActivity leaveShareScreen() throws InterruptedException {
    Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi");
    ShareActivity screen = Robolectric.buildActivity(ShareActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra(Intent.EXTRA_INTENT, share)).setup().get();
    // The interstitial loads meanwhile.
    for (int i = 0; i < 1500 && screen.interstitial != null
        && screen.interstitial.state == Interstitials.InterstitialState.LOADING; i++) {
      // The loop runs at most 1500 rounds of about 10 ms, roughly 15 s, and stops early once the
      // interstitial is gone or has left LOADING. The real sleep gives background loading time,
      // and idling delivers its callbacks to the main thread.
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
    // A RESULT_OK share result is the moment the screen chooses between showing the ad and
    // finishing.
    screen.onActivityResult(ShareActivity.REQUEST_CODE, Activity.RESULT_OK, null);
    ShadowLooper.idleMainLooper();
    return screen;
  }

  @Test
  public void leavingTheShareScreenShowsTheAdMobInterstitialOnceThePauseAllows() throws Exception {
    // The in-app location's preference names the ad source the share screen loads.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("interstitial_in_app", "admob/ca-app-pub-1234/5678").commit();
    ShareActivity first = leaveShareScreen();
    Dialog ad = ShadowDialog.getLatestDialog();
    assertTrue(ad.isShowing());
    // While the ad shows, the screen stays open; only dismissing it lets the screen finish.
    assertFalse(first.isFinishing());
    ad.dismiss();
    ShadowLooper.idleMainLooper();
    assertTrue(first.isFinishing());

    // Within the pause no ad shows: the screen finishes at once.
    ShareActivity second = leaveShareScreen();
    // The latest dialog is still the first ad's, so the second leave created no new one.
    assertSame(ad, ShadowDialog.getLatestDialog());
    assertTrue(second.isFinishing());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void byDefaultTheSdksHouseInterstitialShowsThereAndItsCrossClosesIt() throws Exception {
    // Serving "0" for apppopup makes the interstitial screen win over the app pop-up, as the rules
    // test's shownScreen cases show.
    AlertFeedbackJobTest.serve("apppopup", "0");
    ShareActivity screen = leaveShareScreen();
    AdDialogFragment host = (AdDialogFragment) screen.getFragmentManager().findFragmentByTag("AppBrainFragment");
    // The close cross is taken as the first child of the interstitial screen's content view.
    View cross = ((ViewGroup) ((InterstitialScreen) host.holder.screen).contentView).getChildAt(0);
    assertFalse(screen.isFinishing());
    // The cross shows on the screen's white: its circle, above where the lines cross.
    assertNotEquals(Color.WHITE, pixel(host.getDialog().getWindow().getDecorView(), cross, cross.getWidth() / 2, cross.getHeight() / 5));
    // Clicking the cross closes the interstitial, and after idling the share screen finishes.
    cross.performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(screen.isFinishing());
  }

  @Test
  public void anActivityStartedRuleServedByTheServerShowsTheHouseInterstitialOnThatActivity() {
    InterstitialEvent.CriteriaSelector selector = new InterstitialEvent.CriteriaSelector();
    selector.matchFlag = true;
    // The pattern matches any class name that ends in ImagePreferenceActivity.
    selector.classPattern = ".*ImagePreferenceActivity";
    selector.bitField0 |= 3;
    InterstitialEvent rule = new InterstitialEvent();
    rule.eventType = 2;
    rule.bitField0 |= 1;
    rule.triggerCase = 7;
    rule.trigger = selector;
    EventList events = new EventList();
    events.events.add(rule);
    // The encoded rule list is served under actintevts in URL-safe Base64 without line wraps,
    // alongside an apppopup value of "0".
    AlertFeedbackJobTest.serve("actintevts", Base64.encodeToString(events.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP));
    AlertFeedbackJobTest.serve("apppopup", "0");

    // A first instance is built and left alone; the assertions only look at the second one.
    Robolectric.buildActivity(ImagePreferenceActivity.class).setup();
    Activity screen = Robolectric.buildActivity(ImagePreferenceActivity.class).setup().get();
    // Moves the looper clock on by one second, so work posted with a delay after the activity
    // starts gets to run.
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    AdDialogFragment host = (AdDialogFragment) screen.getFragmentManager().findFragmentByTag("AppBrainFragment");
    assertNotNull(host);
    InterstitialScreen interstitial = (InterstitialScreen) host.holder.screen;
    assertEquals("interstitial", interstitial.getScreenName());

    // Its button leads on to the offer wall.
    InterstitialScreen.onTargetClicked(interstitial);
    ShadowLooper.idleMainLooper();
    // Reads the screen name from the last bundle ViewUtils recorded. If nothing was recorded the
    // value is null, and the check fails.
    assertEquals("offerwall", ViewUtils.shownViews.isEmpty() ? null
        : ((android.os.Bundle) ViewUtils.shownViews.get(ViewUtils.shownViews.size() - 1)).getString("screen"));
  }
}

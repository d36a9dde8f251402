/*
 * Tests the rules behind interstitials one at a time: event filters by delay and activity name,
 * frequency limits with sampling, the pause at the start of a session, and which screen gets
 * picked. It also covers an app pop-up that survives recreation, auto-sized ad text, and how
 * discarded alerts are recorded. Helpers build a delay-triggered event, run a show task and read
 * the last screen it recorded, and read the discarded-ID preference back as a list. The tests
 * share static state such as session times, served values and stored show times, so each one sets
 * what it depends on before it acts.
 */
package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.os.SystemClock;

import app.ads.Interstitials;
import app.core.AutoSizeTextView;
import app.core.UpgradeDialog;

import com.appbrain.AppBrainActivity;
import com.zalnonex.image.ImagePreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import proto.AlertData;
import proto.InterstitialEvent;

/** The rules under J17 and J19: event filters, frequencies, the pause, screen choice, alert discards. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialRulesTest {
  /**
   * Builds an event that fires after a delay. triggerCase 2 is set together with a Delay object as
   * the trigger.
   */
  static InterstitialEvent delayed(long millis) {
    InterstitialEvent.Delay delay = new InterstitialEvent.Delay();
    delay.delayMillis = millis;
    InterstitialEvent event = new InterstitialEvent();
    event.triggerCase = 2;
    event.trigger = delay;
    return event;
  }

  @Test
  public void eventFiltersWantTheDelayAtLeastFiveSecondsAndTheActivityName() {
    // These cases show the filter accepts only when its own value is at least the event's delay
    // and at least 5000 ms. 299999 rejects a 300000 delay, and with a zero delay 4999 still
    // rejects while 5000 accepts.
    assertFalse(new DurationFilter(299_999).accept(delayed(300_000)));
    assertTrue(new DurationFilter(300_000).accept(delayed(300_000)));
    assertFalse(new DurationFilter(4_999).accept(delayed(0)));
    assertTrue(new DurationFilter(5_000).accept(delayed(0)));

    InterstitialEvent.CriteriaSelector selector = new InterstitialEvent.CriteriaSelector();
    selector.matchFlag = true;
    selector.classPattern = ".*Preference.*";
    InterstitialEvent started = new InterstitialEvent();
    started.triggerCase = 7;
    started.trigger = selector;
    Activity preferences = Robolectric.buildActivity(ImagePreferenceActivity.class).get();
    // The rule accepts only when the activity's class matches the pattern and its own flag is
    // true. A flag of false rejects even a match, and a plain Activity never matches
    // ".*Preference.*".
    assertTrue(new ActivityRule.ActivityNameRule(preferences, true).accept(started));
    assertFalse(new ActivityRule.ActivityNameRule(preferences, false).accept(started));
    assertFalse(new ActivityRule.ActivityNameRule(new Activity(), true).accept(started));
  }

  @Test
  public void aFrequencyHoldsBackWithinItsIntervalAndOutsideItsSample() {
    InterstitialEvent.Frequency frequency = new InterstitialEvent.Frequency();
    frequency.interval = 60;
    frequency.sample = 1.0;
    // The first call passes under a 60-unit interval and a sample of 1.0. The immediate second
    // call on the same key is held back, so the first pass must have been stored under
    // "test_time".
    assertTrue(InterstitialController.allows(frequency, "test_time"));
    assertFalse(InterstitialController.allows(frequency, "test_time"));
    frequency.interval = 0;
    // A zero sample holds back even with no interval. A fresh key keeps the time stored for
    // "test_time" out of this check.
    frequency.sample = 0.0;
    assertFalse(InterstitialController.allows(frequency, "other_time"));
  }

  @Test
  public void noInterstitialInTheFirstHalfPauseOfASession() {
    Interstitials.creators = null;
    // A firstSeen of now puts the session inside its opening half-pause.
    UpgradeDialog.firstSeen = System.currentTimeMillis();
    UpgradeDialog.lastSeen = System.currentTimeMillis();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    boolean[] dismissed = {false};
    // show returns false and still runs the dismiss callback, so the caller carries on as if the
    // ad had been closed.
    assertFalse(Interstitials.show(activity, null, true, () -> dismissed[0] = true, Interstitials.InterstitialLocation.IN_APP));
    assertTrue(dismissed[0]);
  }

  static String shownScreen(double skipChance, String appPopupChance) {
    AlertFeedbackJobTest.serve("apppopup", appPopupChance);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Runs the show task directly on the main thread with only the skip chance varied; the other
    // arguments stay null or default.
    new InterstitialShowTask(activity, true, new InterstitialOptions(), null, null, skipChance, null).run();
    ShadowLooper.idleMainLooper();
    // Returns the screen name from the last recorded bundle. With nothing recorded, get(-1)
    // throws.
    return ((Bundle) ViewUtils.shownViews.get(ViewUtils.shownViews.size() - 1)).getString("screen");
  }

  @Test
  public void withoutAMediatedAdTheSkipChanceGivesTheOfferWallElseAPopupOrTheInterstitial() {
    // A skip chance of 1 always gives the offer wall. At 0, the served apppopup value decides: "1"
    // gives the pop-up and "0" the interstitial.
    assertEquals("offerwall", shownScreen(1.0, "0"));
    assertEquals("app_popup", shownScreen(0.0, "1"));
    assertEquals("interstitial", shownScreen(0.0, "0"));
  }

  @Test
  public void anAppPopupRecreatedInItsActivityKeepsItsStartTimeAndStaysActive() {
    Interstitials.setAdsEnabled(RuntimeEnvironment.getApplication(), true);
    PromoFeatures.instance.refresh(RuntimeEnvironment.getApplication(), false);
    // Moves the Robolectric clock ten seconds on before the pop-up activity starts.
    SystemClock.sleep(10_000);
    Intent popup = new Intent(RuntimeEnvironment.getApplication(), AppBrainActivity.class).putExtra("screen", "app_popup");
    ActivityController<AppBrainActivity> host = Robolectric.buildActivity(AppBrainActivity.class, popup).setup();
    long started = host.get().holder.startTime;
    // Recreation builds a new activity instance, yet the holder's start time must carry over and
    // the holder must stay active.
    host.recreate();
    assertEquals(started, host.get().holder.startTime);
    assertTrue(host.get().holder.isActive());
  }

  static java.util.List<String> discarded() {
    // An empty or missing preference splits to a single empty string, so the list is never empty
    // and holds no IDs.
    return java.util.Arrays.asList(ConfigReader.getPrefs().getString("discarded_app_alert_ids", "").split(","));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void anAdsAutoSizedTextTakesATextSizeOrLineLimitSetAfterItsLayout() {
    AutoSizeTextView text = new AutoSizeTextView(RuntimeEnvironment.getApplication());
    text.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
    text.setText("Get it");
    int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
    int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    text.setTextSize(12);
    text.measure(width, height);
    float small = text.getTextSize();
    text.setTextSize(24);
    text.measure(width, height);
    // Lays out at 12 first and then sets 24. The new measure must give twice the earlier size
    // within half a pixel, showing that a size set after layout takes effect.
    assertEquals(2 * small, text.getTextSize(), 0.5f);

    // A whole sentence at the larger size fills more than one line: one line takes a smaller size.
    text.setText("A sentence long enough to fill more than a single line of this ad's text");
    text.setMaxLines(3);
    text.measure(width, height);
    float threeLines = text.getTextSize();
    text.setMaxLines(1);
    text.measure(width, height);
    // With only one line allowed, the long sentence must shrink below the size it had with three
    // lines.
    assertTrue(text.getTextSize() < threeLines);
  }

  @Test
  public void aDecorativeAlertIsRecordedAsDiscardedOnlyWhenItMayShowAgain() {
    AlertData plain = new AlertData();
    plain.id = 9001;
    AlertData decorative = new AlertData();
    decorative.id = 9002;
    decorative.flags = 0x100;
    decorative.allowReshow = true;
    // The plain alert is recorded even though its second argument is false.
    AppAlertState.discardAlert(plain, false);
    AppAlertState.discardAlert(decorative, false);
    assertTrue(discarded().contains("9001"));
    assertFalse(discarded().contains("9002"));
    // The alert with flag 0x100 and allowReshow set is skipped when the argument is false and
    // recorded once it is true.
    AppAlertState.discardAlert(decorative, true);
    assertTrue(discarded().contains("9002"));
  }
}

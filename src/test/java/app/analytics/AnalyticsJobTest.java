/*
 * Robolectric tests that add a recording AnalyticsListener to the static
 * AnalyticsTracker.listeners list before each test and remove it after, so each test sees only the
 * events raised while it runs, stored as "event/action/label" strings. The tests drive real entry
 * points: the launcher's gallery button, TrackActivityReceiver with a wrapped intent, and
 * ReferrerReceiver followed by the launcher's update check against the stub server. FirstRun is an
 * application class that resets static tracker flags and stored state while it attaches, so the
 * first-open path runs again inside a JVM that earlier tests have already used.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import app.core.AppProperties;
import app.core.PrefsManager;
import app.core.PrefsStore;
import app.core.UpdateCheckTest;
import app.interstitial.AppBrainInitializer;
import app.interstitial.RemoteSettings;

import com.appspot.swisscodemonkeys.effects.app.EffectsPickImage;
import com.appspot.swisscodemonkeys.effectsfree.R;
import com.zalnonex.TrackActivityReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cmn.UpdateCheck;
import cmn.ReferrerReceiver;

import start.StandInApp;
import stubserver.StubServer;
import stubserver.UpdateHost;

/** J22: events reach the analytics listeners; notification tap-through; the legacy referrer. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {
  private final List<String> events = new ArrayList<>();
  private final AnalyticsListener listener = new AnalyticsListener() {
    @Override public void onScreen(String path) {
    }

    @Override public void onProperty(String key, String value) {
    }

    @Override public void onEvent(Bundle params, String event) {
      // Null params are recorded as "event/null"; otherwise action and label are appended, so the
      // gallery button's event with action "button" and label "gallery" becomes
      // "pick_image/button/gallery".
      events.add(event + "/" + (params == null ? null : params.getString("action") + "/" + params.getString("label")));
    }
  };
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // The list is static and shared by every test in the JVM; adding and removing under its own
    // monitor serializes with any other code that locks the same list.
    synchronized (AnalyticsTracker.listeners) {
      AnalyticsTracker.listeners.add(listener);
    }
  }

  @After
  public void tearDown() {
    // Without the removal, later tests would keep feeding events into this instance's list.
    synchronized (AnalyticsTracker.listeners) {
      AnalyticsTracker.listeners.remove(listener);
    }
  }

  /** A first run: the SDK's start-up runs again, on an install with no first open recorded. */
  public static class FirstRun extends StandInApp {
    @Override
    protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      // Runs after super.attachBaseContext and before the application's onCreate, so the reset
      // flags are already in place when start-up code runs.
      AppBrainInitializer.firstRun = true;
      AnalyticsTracker.startCalled = false;
      AnalyticsTracker.firstOpen = false;
      // The stores (and settings) of an earlier test's start stay in this JVM.
      PrefsStore sdk = PrefsStore.instances.get(PrefsManager.instance.sdkPrefs.name);
      // The store is present only if an earlier test in this JVM already started the SDK. Removing
      // "ext/fop_sent" and zeroing lastRemoteSetTime clears what that start left behind, so the
      // first-open check begins again.
      if (sdk != null) {
        sdk.longs.remove("ext/fop_sent");
        RemoteSettings.InstanceHolder.INSTANCE.lastRemoteSetTime = 0;
      }
    }
  }

  /**
   * Through UpdateCheckTest.await this polls up to 1500 times at 10 ms, about 15 s, idling the
   * main looper between polls, until the "Analytics" log tag shows the first-open event with null
   * params.
   */
  @Test
  @Config(application = FirstRun.class)
  public void firstRunSendsFirstOpenOnceTheStartUpSettingsArrive() throws Exception {
    // The app's own analytics listener, SessionTracker, logs each event that reaches it.
    UpdateCheckTest.await(() -> ShadowLog.getLogsForTag("Analytics").stream()
        .anyMatch(log -> log.msg.equals("event at_first_open null")));
  }

  @Test
  public void launcherButtonEventReachesListener() {
    EffectsPickImage launcher = Robolectric.setupActivity(EffectsPickImage.class);
    // The assertion follows with no looper idle, so the click records the event synchronously.
    launcher.findViewById(R.id.galleryButton).performClick();
    assertTrue(events.contains("pick_image/button/gallery"));
  }

  /**
   * Builds the receiver's input: the intent to open, under EXTRA_INTENT; a "label" that becomes
   * the event's label; and a "min_version" that is compared with the running app version.
   */
  private Intent notificationTap(int minVersion) {
    Intent wrapped = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid/news"));
    return new Intent().putExtra(Intent.EXTRA_INTENT, wrapped).putExtra("label", "news")
        .putExtra("min_version", minVersion);
  }

  @Test
  public void notificationTapOpensWrappedIntentOrStorePage() {
    // With min_version equal to appVersion, the wrapped view intent is started and
    // "notification/open/news" is recorded.
    new TrackActivityReceiver().onReceive(app, notificationTap(AppProperties.getInstance().appVersion));
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(Uri.parse("https://example.invalid/news"), opened.getData());
    assertTrue(events.contains("notification/open/news"));

    // With min_version one above appVersion, a market-scheme store page opens instead, the
    // please_update toast shows, and the event action becomes "googleplay".
    new TrackActivityReceiver().onReceive(app, notificationTap(AppProperties.getInstance().appVersion + 1));
    assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());
    assertEquals(app.getString(R.string.please_update), ShadowToast.getTextOfLatestToast());
    assertTrue(events.contains("notification/googleplay/news"));

    // A Bundle under EXTRA_INTENT is not an Intent, so nothing is started.
    new TrackActivityReceiver().onReceive(app, new Intent().putExtra(Intent.EXTRA_INTENT, new Bundle()));
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void firstReferrerIsKeptAndSentWithTheNextRequest() throws Exception {
    Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER");
    new ReferrerReceiver().onReceive(app, broadcast.putExtra("referrer", "utm_source=a&utm_medium=b"));
    // The same Intent object is reused with its referrer extra replaced. retrieve still returns
    // the first value, so only the first referrer is kept.
    new ReferrerReceiver().onReceive(app, broadcast.putExtra("referrer", "utm_source=later"));
    assertEquals("utm_source=a&utm_medium=b", ReferrerReceiver.retrieve());
    // The launcher's update check is the next request.
    StubServer.start();
    // Clearing lastQuery and the running flag makes the loop below wait for a fresh request, not
    // one left over from an earlier test.
    UpdateHost.lastQuery = null;
    UpdateCheck.running = false;
    Robolectric.setupActivity(EffectsPickImage.class);
    // This uses the same budget as await, 1500 × 10 ms, and stops as soon as the stub host has
    // seen a query.
    for (int i = 0; i < 1500 && UpdateHost.lastQuery == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The stored referrer is URL-encoded into the ref parameter: "=" becomes %3D and "&" becomes
    // %26.
    assertTrue(UpdateHost.lastQuery.contains("&ref=utm_source%3Da%26utm_medium%3Db"));
  }
}

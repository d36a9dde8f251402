/*
 * Rule-level tests of the tracker's first-open logic. Before each test, the stored "ext/fop_sent"
 * mark and the static firstOpen and startCalled flags are cleared. Each test then sets the install
 * time through AppProperties and delivers remote settings directly through
 * RemoteSettings.applyUpdate. settingsArrive builds a RemoteConfig whose only SDK setting is
 * "anap", the string the tracker parses into AnalyticsTracker.properties. The last test loads the
 * experiment config through ExperimentService's suspend loader, called from a blocking Java call.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.datastore.core.CorruptionException;

import app.core.AppProperties;
import app.core.BackgroundTask;
import app.core.PrefsManager;
import app.core.PrefsStore;
import app.interstitial.RemoteSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proto.RemoteConfig;
import proto.SettingEntry;

/** The rules J22 rests on: the first-open event's kinds, the remote "anap" properties, the stored config. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {
  private final List<String> events = new ArrayList<>();
  private final AnalyticsListener listener = new AnalyticsListener() {
    @Override public void onScreen(String path) {
    }

    @Override public void onProperty(String key, String value) {
    }

    @Override public void onEvent(Bundle params, String event) {
      events.add(event);
    }
  };

  @Before
  public void setUp() throws InterruptedException {
    // Settings fetched by earlier tests may still arrive on the worker pool and rerun the first-open check.
    ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundTask.DEFAULT_EXECUTOR;
    // Waits up to 1000 × 10 ms, about 10 s, until the shared executor has nothing running or
    // queued, so leftover work cannot send a first-open event into this test's listener.
    for (int i = 0; i < 1000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
      Thread.sleep(10);
    }
    AnalyticsTracker.listeners.add(listener);
    PrefsStore store = PrefsManager.instance.getSdkPrefs();
    // The mark is removed under the store's monitor so it does not interleave with other code
    // synchronizing on the same store.
    synchronized (store) {
      store.longs.remove("ext/fop_sent");
    }
    AnalyticsTracker.firstOpen = false;
    AnalyticsTracker.startCalled = false;
  }

  @After
  public void tearDown() {
    AnalyticsTracker.listeners.remove(listener);
    // Restoring installTime and lastRemoteSetTime keeps a faked install age and settings time from
    // leaking into later tests.
    AppProperties.getInstance().installTime.value = null;
    RemoteSettings.InstanceHolder.INSTANCE.lastRemoteSetTime = 0;
  }

  private static void installedSecondsAgo(long seconds) {
    // installTime holds epoch seconds as an int, so "60 seconds ago" is currentTimeMillis / 1000 −
    // 60.
    AppProperties.getInstance().installTime.value = (int) (System.currentTimeMillis() / 1000L - seconds);
  }

  private static void settingsArrive(String anap) {
    SettingEntry entry = new SettingEntry();
    entry.key = "anap";
    entry.value = anap;
    RemoteConfig update = new RemoteConfig();
    update.lutUpdate = true;
    update.sdkSettings = Collections.singletonList(entry);
    update.extSettings = Collections.emptyList();
    RemoteSettings.InstanceHolder.INSTANCE.applyUpdate(update);
  }

  @Test
  public void newInstallWaitsForSettingsThenSendsFirstOpenOnceWithTheirProperties() {
    // A lastRemoteSetTime of 0 means no settings have arrived yet, so start() sends nothing and
    // the event list stays empty.
    RemoteSettings.InstanceHolder.INSTANCE.lastRemoteSetTime = 0;
    installedSecondsAgo(60);
    AnalyticsTracker.start();
    assertTrue(events.isEmpty());

    // The anap value is split on "&" into key=value pairs with URL-decoded values.
    // "src=push%20mail" gives "push mail" and "tier=" gives an empty string; "broken" has no "="
    // and the empty pair between "&&" is dropped. This first arrival sends at_first_open.
    settingsArrive("src=push%20mail&broken&&tier=");
    assertEquals("push mail", AnalyticsTracker.properties.get("src"));
    assertEquals("", AnalyticsTracker.properties.get("tier"));
    assertFalse(AnalyticsTracker.properties.containsKey("broken"));
    assertEquals(Collections.singletonList("at_first_open"), events);
    // A second arrival updates the property but sends no second event.
    settingsArrive("src=later");
    assertEquals("later", AnalyticsTracker.properties.get("src"));
    assertEquals(Collections.singletonList("at_first_open"), events);
  }

  @Test
  public void installOlderThanADayGetsTheLateEvent() {
    // A nonzero lastRemoteSetTime marks settings as present, so run() decides at once. An install
    // 172800 seconds, or two days, old selects the late event.
    RemoteSettings.InstanceHolder.INSTANCE.lastRemoteSetTime = 1;
    installedSecondsAgo(2 * 86400);
    new FirstOpenTracker().run();
    assertEquals(Collections.singletonList("at_first_open_late"), events);
  }

  @Test(expected = CorruptionException.class)
  public void corruptExperimentConfigFails() throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "experiment_config.pb");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // The test passes only if loading these bytes throws CorruptionException.
      out.write(new byte[] {0x0a, (byte) 0xff});
    }
    ExperimentService service = new ExperimentService(RuntimeEnvironment.getApplication());
    // runBlocking calls the suspend loader from Java with continuation c and blocks until it
    // returns or throws.
    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
        (scope, c) -> ExperimentService.loadConfiguration(service, c));
  }
}

/*
 * Tests the ad SDK's internal rules against the local stub server, which is started before each
 * test. They cover how remote settings updates are merged, how the persisted event list is
 * trimmed, and how a failed upload keeps its events and reschedules the job. They also cover how
 * the install referrer fetch counts and gives up attempts, and how offer and install-time lookups
 * behave when the package manager throws. Helpers write settings through PrefsEditor and
 * PrefsManager.commitEditor and read pending jobs from the platform JobScheduler, filtered to the
 * SDK's job service. Many tests share process-wide singletons, such as EventLogger's instance and
 * the RemoteSettings prefs, so each clears what it counts first.
 */
package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import app.core.AppContext;
import app.core.PrefsEditor;
import app.core.PrefsManager;
import cmn.UpdateCheck;
import com.appbrain.AppBrainJobService;
import com.appspot.swisscodemonkeys.effects.app.EffectsPickImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import proto.AdResponse;
import proto.ErrorReport;
import proto.InstallEvent;
import proto.InstallRecord;
import proto.RemoteConfig;
import proto.SettingEntry;
import stubserver.AdServerHost;
import stubserver.StubServer;

/** The rules J20 rests on: settings updates, the event store, upload back-off, scheduling, referrer. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkRulesTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The settings prefs load asynchronously after start, and the tests read and write them,
        // so this waits until getPrefs is non-null.
        AdSdkServicesTest.await(() -> RemoteSettings.getPrefs() != null);
    }

    static void putSetting(String key, String value) {
        // Writes into the int prefs; the settings test shows RemoteSettings.getString and getInt
        // read back from this same store.
        PrefsEditor editor = new PrefsEditor(PrefsManager.instance.getIntPrefs());
        editor.putString(key, value);
        PrefsManager.commitEditor(editor);
    }

    static SettingEntry entry(String key, String value, boolean removed) {
        SettingEntry entry = new SettingEntry();
        entry.key = key;
        entry.value = value;
        entry.removed = removed;
        entry.presenceBits = removed ? 7 : 3;
        return entry;
    }

    static InstallEvent event(String packageName) {
        // Only the package name varies; 1, t and c fill the builder's other arguments.
        InstallEvent.Builder builder = EventLogger.newEventBuilder(packageName, 1, "t", "c");
        return builder.build();
    }

    static List<JobInfo> jobs() {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = new ArrayList<>();
        // getAllPendingJobs returns every job of the app; only those for the SDK's job service are
        // kept, so the counts below ignore any others.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(AppBrainJobService.class.getName())) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    @Test
    public void settingsUpdateClearsFirstAndRemovesFlaggedKeys() {
        putSetting("old", "1");
        putSetting("gone", "2");
        RemoteConfig update = new RemoteConfig();
        update.extSettings.add(entry("gone", "x", true));
        update.extSettings.add(entry("new", "3", false));
        // With no clearExt, old survives, gone is deleted because its entry is flagged removed,
        // and new is added; getInt then reads the stored string 3 back as the number 3.
        RemoteSettings.InstanceHolder.INSTANCE.applyUpdate(update);
        assertNull(RemoteSettings.getString("gone", null));
        assertEquals("1", RemoteSettings.getString("old", null));
        assertEquals(3, RemoteSettings.getInt(0, "new"));

        // With clearExt set and presenceBits 1, existing settings are dropped before the empty
        // list is applied, so old disappears; applying also stores a positive last_rec_prf value.
        update.clearExt = true;
        update.presenceBits = 1;
        update.extSettings.clear();
        RemoteSettings.InstanceHolder.INSTANCE.applyUpdate(update);
        assertNull(RemoteSettings.getString("old", null));
        assertTrue(RemoteSettings.getPrefs().getLong("last_rec_prf", 0) > 0);
    }

    @Test
    public void eventStoreHalvesOver32AndKeepsItsItemsInPrefs() {
        ProtoStore.ProtoListStore<InstallEvent> store =
                new ProtoStore.ProtoListStore<>(InstallEvent.DEFAULT_INSTANCE.getParserForType());
        // The store persists in prefs, so items from earlier runs are cleared first.
        store.clear();
        // 33 adds go one past 32. The assertions show 16 survive, the first being p1 and the
        // sixteenth p31, so both p0 and the newest, p32, are dropped.
        for (int i = 0; i < 33; i++) {
            store.add(event("p" + i));
        }
        assertEquals(16, store.size());
        assertEquals("p1", store.get(0).packageName);
        // A second store built with the same parser reads the prefs back, showing that the trimmed
        // list is what was saved.
        ProtoStore.ProtoListStore<InstallEvent> reloaded =
                new ProtoStore.ProtoListStore<>(InstallEvent.DEFAULT_INSTANCE.getParserForType());
        assertEquals(16, reloaded.size());
        assertEquals("p31", reloaded.get(15).packageName);
    }

    @Test
    public void failedUploadKeepsEventsAndWaitsAtMostTheBackOff() throws Exception {
        // The app's own start (no ad server reachable) may still be scheduling the SDK's job.
        for (int i = 0; i < 1500 && jobs().isEmpty(); i++) {
            Thread.sleep(10);
        }
        EventLogger logger = new EventLogger();
        // Leaves exactly one pending event, so the size checks below are exact.
        logger.pendingEvents.clear();
        logger.pendingEvents.add(event("com.example.notes"));
        // Port 1 on localhost refuses connections, so the upload fails.
        putSetting("pserver", "http://127.0.0.1:1");
        putSetting("forcealm", "0");
        boolean[] done = new boolean[1];
        // The interval -1 goes with the failure case here; the job ends up with a 450000 ms
        // minimum latency, 7.5 minutes, the back-off named in the test.
        new SendEventsTask(logger, -1, () -> done[0] = true).execute(new Void[0]);
        AdSdkServicesTest.await(() -> done[0]);
        // The failed upload leaves the event queued for the next run.
        assertEquals(1, logger.pendingEvents.size());
        assertEquals(1, jobs().size());
        assertEquals(450000L, jobs().get(0).getMinLatencyMillis());

        // The next server in the setting answers: the event is sent and the interval is kept.
        putSetting("pserver", "http://127.0.0.1:1," + RuntimeEnvironment.getApplication().getString(
                com.appspot.swisscodemonkeys.effectsfree.R.string.ad_server));
        done[0] = false;
        // Events received before this point are skipped when searching for the sent one.
        int from = AdServerHost.received("ev").size();
        new SendEventsTask(logger, 60000L, () -> done[0] = true).execute(new Void[0]);
        AdSdkServicesTest.await(() -> done[0]);
        assertTrue(logger.pendingEvents.isEmpty());
        assertTrue(AdSdkServicesTest.sentEvent("com.example.notes", from) != null);
        assertEquals(1, jobs().size());
        // On success, the requested 60000 ms interval becomes the job's minimum latency.
        assertEquals(60000L, jobs().get(0).getMinLatencyMillis());

        // ensureScheduled leaves the existing 60000 ms job as it is, while
        // scheduleWithInterval(-1) removes it.
        AlarmJobScheduler.ensureScheduled();
        assertEquals(60000L, jobs().get(0).getMinLatencyMillis());
        AlarmJobScheduler.scheduleWithInterval(-1);
        assertTrue(jobs().isEmpty());
    }

    @Test
    public void referrerFetchGivesUpWithoutThePlayStoreAndAfterFiveAttempts() throws Exception {
        // Reads the current count so the test holds whatever earlier fetches left in prefs.
        int attempts = RemoteSettings.getPrefs().getInt(0, "install_referrer_attempts");
        InstallReferrerFetcher fetcher = new InstallReferrerFetcher(RuntimeEnvironment.getApplication());
        // Under Robolectric there is no Play Store service to bind to, so the fetch fails, counts
        // one attempt and opens its latch with no details.
        AdSdkServicesTest.await(() -> fetcher.latch.getCount() == 0);
        assertNull(fetcher.referrerDetails);
        assertEquals(attempts + 1, RemoteSettings.getPrefs().getInt(0, "install_referrer_attempts"));

        // At 5 attempts the fetch gives up without trying, so the counter stays at 5.
        setAttempts(5);
        InstallReferrerFetcher spent = new InstallReferrerFetcher(RuntimeEnvironment.getApplication());
        AdSdkServicesTest.await(() -> spent.latch.getCount() == 0);
        assertEquals(5, RemoteSettings.getPrefs().getInt(0, "install_referrer_attempts"));
        // Runs any main-looper work the fetches posted.
        ShadowLooper.idleMainLooper();
    }

    static void setAttempts(int attempts) {
        // Writes into the RemoteSettings prefs, where the fetcher keeps its attempt counter.
        PrefsEditor editor = new PrefsEditor(RemoteSettings.getPrefs());
        editor.putInt("install_referrer_attempts", attempts);
        PrefsManager.commitEditor(editor);
    }

    @Test
    public void referrerFetchThatCannotConnectOpensItsLatch() throws Exception {
        setAttempts(0);
        // A null context cannot connect at all, yet the latch still has to open so that waiters do
        // not hang.
        InstallReferrerFetcher fetcher = new InstallReferrerFetcher(null);
        AdSdkServicesTest.await(() -> fetcher.latch.getCount() == 0);
        assertNull(fetcher.referrerDetails);
    }

    @Test
    public void referrerFetchWithNoAttemptsLeftTellsItsListenersThereIsNoReferrer() throws Exception {
        setAttempts(5);
        List<String> heard = new ArrayList<>();
        InstallReferrerFetcher spent;
        // Held so the fetch, which reads the prefs, waits for the listener.
        synchronized (RemoteSettings.getPrefs()) {
            spent = new InstallReferrerFetcher(RuntimeEnvironment.getApplication());
            spent.listeners.add(heard::add);
        }
        AdSdkServicesTest.await(() -> heard.size() == 1);
        // A null value tells the listeners there is no referrer.
        assertNull(heard.get(0));
    }

    /** Runs the lookup while the package manager fails with an error that carries no message. */
    public static <T> T withFailingPackageManager(Supplier<T> lookup) {
        // Swaps the static app context for a wrapper whose getPackageManager throws an
        // IllegalStateException with a null message. The finally block restores the original even
        // if the lookup throws, so later tests see the real context.
        Context app = AppContext.appContext;
        AppContext.appContext = new ContextWrapper(app) {
            @Override
            public PackageManager getPackageManager() {
                throw new IllegalStateException();
            }
        };
        try {
            return lookup.get();
        } finally {
            AppContext.appContext = app;
        }
    }

    @Test
    public void anOfferWhoseLookupFailsWithoutAMessageCountsAsNotInstalled() {
        AdResponse response = new AdResponse();
        response.packageNames = Arrays.asList("com.example.notes");
        response.weights = Arrays.asList(1);
        ResultCache.Response offers = new ResultCache().new Response(response);
        // With one offer of weight 1, the message-less failure must not throw; the app counts as
        // not installed, and index 0 is chosen.
        assertEquals(0, (int) withFailingPackageManager(offers::chooseOffer));
    }

    @Test
    public void anInstallTimeLookupThatFailsWithoutAMessageGivesNoneOnce() {
        SessionTimeQuery.PackageInstallInfo info = new SessionTimeQuery.PackageInstallInfo("com.example.notes");
        // The failed lookup yields null but still sets checked, so no second lookup is attempted.
        assertNull(withFailingPackageManager(info::getInstallTime));
        assertTrue(info.checked);
    }

    static boolean tracked(Activity activity) {
        // UpdateCheck.listeners is static; a PreferenceHostListener holding this activity means
        // the activity is tracked.
        for (Runnable listener : UpdateCheck.listeners) {
            if (listener instanceof AppBrainInitializer.PreferenceHostListener
                    && ((AppBrainInitializer.PreferenceHostListener) listener).activity == activity) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theLauncherJoinsTheUpdateCheckCallbacksWhileResumed() {
        ActivityController<EffectsPickImage> launcher = Robolectric.buildActivity(EffectsPickImage.class).create();
        // initialize is called before start and resume; the listener is then present while resumed
        // and gone after pause.
        AppBrainInitializer.initialize(launcher.get());
        launcher.start().resume();
        assertTrue(tracked(launcher.get()));
        launcher.pause();
        assertFalse(tracked(launcher.get()));
    }

    @Test
    public void scanReportsTheInstallOfAClickedAppOnce() throws Exception {
        EventLogger logger = EventLogger.EventLoggerHolder.instance;
        // The installed-app cache is shared, so it is cleared first. pendingEvents is cleared
        // after onAdClick, so only the install event is counted.
        logger.installedApps.cache.clear();
        logger.onAdClick("com.example.weather", "tag2", "as=0");
        logger.pendingEvents.clear();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.weather";
        info.firstInstallTime = 1234L;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        new InstallScanner(logger, () -> { }).run();
        // A second scan reports nothing new: the cached record with status 1 stops a repeat
        // report.
        new InstallScanner(logger, () -> { }).run();
        assertEquals(1, logger.pendingEvents.size());
        InstallEvent installed = logger.pendingEvents.get(0);
        // The scan reports state 2, where the click uploaded in the services test carries state 1;
        // the tag comes from the earlier click.
        assertEquals(2, installed.state);
        assertEquals(1234L, installed.installTime);
        assertEquals("tag2", installed.referrerTag);
        assertEquals(1, ((InstallRecord) logger.installedApps.cache.get("com.example.weather")).status);
    }

    @Test
    public void sampledReportsPassAtMostOncePer30Seconds() throws Exception {
        putSetting("icsample", "0");
        LogThrottle throttle = new LogThrottle();
        // The second sampled report follows the first at once, inside the 30-second window, so
        // only the first passes.
        throttle.logSampled("throttle-first", "icsample");
        throttle.logSampled("throttle-second", "icsample");
        MetricsReporter reporter = MetricsReporter.getInstance();
        // Waiting on an empty task queued after the reports lets the executor process them before
        // pending is inspected.
        reporter.executor.submit(() -> { }).get();
        List<String> tags = new ArrayList<>();
        for (ErrorReport report : reporter.pending.events) {
            tags.add(report.tag);
        }
        assertTrue(tags.contains("throttle-first"));
        assertTrue(!tags.contains("throttle-second"));
    }
}

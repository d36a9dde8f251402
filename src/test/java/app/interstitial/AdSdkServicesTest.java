/*
 * Runs the SDK startup against the stub ad server and follows one ad click through to upload.
 * SdkStartupTask fetches settings that the server was primed with, and the last settings request
 * is inspected for the device payload. The click schedules an alarm, which Robolectric only
 * records, so the alarm's saved intent is used to start the SDK's service by hand. The test then
 * waits until the server holds the event and the logger's queue is empty.
 */
package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import com.appbrain.AppBrainService;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import proto.DeviceReport;
import proto.GeneratedMessageBuilder;
import proto.InstallEvent;
import proto.OfferRequest;
import start.StandInApp;
import stubserver.AdServerHost;

/** J20: the ad SDK's settings, click tracking and event upload against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AdSdkServicesTest {

    /**
     * Like the editor test's helper, but with 1000 rounds, about 10 seconds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The newest event for the package among those the stand-in received after the first `from`. */
    static InstallEvent sentEvent(String packageName, int from) {
        java.util.List<GeneratedMessageBuilder> sent = AdServerHost.received("ev");
        InstallEvent found = null;
        // from is clamped to the list size, so an index past the end yields null and not an
        // exception; later matches overwrite earlier ones, which leaves the newest.
        for (GeneratedMessageBuilder m : sent.subList(Math.min(from, sent.size()), sent.size())) {
            if (packageName.equals(((InstallEvent) m).packageName)) {
                found = (InstallEvent) m;
            }
        }
        return found;
    }

    @Test
    public void startFetchesSettingsAndAClickIsUploadedWithThePayload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is primed before startup so the fetch brings these values back; apppopup is
        // the value awaited below.
        AdServerHost.settings.put("forcealm", "1");
        AdServerHost.settings.put("apppopup", "0.25");
        new SdkStartupTask().run();
        await(() -> "0.25".equals(RemoteSettings.getString("apppopup", null)));

        DeviceReport payload = ((OfferRequest) AdServerHost.received("settings")
                .get(AdServerHost.received("settings").size() - 1)).payload;
        assertEquals(app.getPackageName(), payload.packageName);
        assertEquals(20230112, payload.buildStamp);
        assertTrue((payload.bitField1 & 0x10000000) != 0);

        // Counting first means only events sent after this click are searched.
        int from = AdServerHost.received("ev").size();
        EventLogger.EventLoggerHolder.instance.onAdClick("com.example.puzzle", "tag1", "camp1");
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The click schedules an alarm and does not upload at once; the alarm's PendingIntent
        // keeps the intent naming the service.
        Intent wake = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AppBrainService.class.getName(), wake.getComponent().getClassName());
        Robolectric.buildService(AppBrainService.class, wake).create().startCommand(0, 1);
        await(() -> sentEvent("com.example.puzzle", from) != null
                && EventLogger.EventLoggerHolder.instance.pendingEvents.isEmpty());

        InstallEvent event = sentEvent("com.example.puzzle", from);
        // The uploaded click carries state 1 and the tag and campaign passed to onAdClick.
        assertEquals(1, event.state);
        assertEquals("tag1", event.referrerTag);
        assertEquals("camp1", event.campaign);
        assertEquals(app.getPackageName(), event.payload.packageName);
    }
}

/*
 * Serves an offer-wall page through methods it exposes to JavaScript, builds one Impression
 * message from what the page reports, and sends that message to the server at most once.
 * setImpressionParams decodes the page's offer list on the main thread and publishes an
 * ImpressionData under the ImpressionData class lock. getShowableOffers waits up to 2300 ms on
 * that lock, returns the IDs of offers that are not installed, and moves state from starting to
 * showing. sendImpression needs a tracking ID and a state past starting, and marks state 3 so that
 * a second call only logs. Clicks, closes and the highest visible index are posted to the main
 * thread, which edits impressionBuilder there.
 */
package app.interstitial;

import app.core.AppContext;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.appbrain.KeepClass;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

import ads.core.AdInfo;
import ads.core.AdUtils;
import app.core.BackgroundTask;
import app.core.PackageUtil;
import app.core.Preconditions;
import app.core.UiUtils;
import app.rpc.ServerClient;
import proto.ErrorReport;
import proto.GeneratedMessageBuilder;
import proto.Impression;
import proto.ImpressionParams;
import proto.ImpressionResponse;
import proto.RemoteConfig;

/**
 * Enables the communication with the offer wall html page, via a javascript interface
 */
public final class OfferWallBridge implements KeepClass {
    public static final int JS_API_VERSION = 200;
    /**
     * Elapsed-realtime ms at construction; getShowableOffers reports the time from here to offer
     * selection.
     */
    public long createTime;

    /**
     * Callbacks to the host; this class calls all three from runnables posted to the main thread
     * through UiUtils.postToMain.
     */
    public interface OfferWallListener {
        void onClose();

        void onClick();

        void onShowOfferWall();
    }

    /**
     * Sends the impression to the server under the "ai" request name in the background.
     * Afterwards, if the reply has its first presence bit set, its config is applied to
     * RemoteSettings.
     */
    public static final class ImpressionSendTask extends BackgroundTask<Void, Void, ImpressionResponse> {
        public final Impression impression;

        public ImpressionSendTask(Impression impression) {
            this.impression = impression;
        }

        @Override
        public ImpressionResponse doInBackground(Void... params) {
            ImpressionResponse response = null;
            try {
                ServerClient connection = AdServerClient.getInstance();
                GeneratedMessageBuilder.Parser<ImpressionResponse> parser = ImpressionResponse.DEFAULT_INSTANCE.getParserForType();
                byte[] bytes = connection.request(impression, "ai");
                // A null reply becomes a null response, and any exception, including a parse
                // failure, is printed and also yields null, so onPostExecute skips the config
                // update.
                response = bytes == null ? null : parser.parseFrom(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(ImpressionResponse result) {
            // Bit 1 marks the config as present; if config is still null, the default instance is
            // passed instead so applyUpdate gets a message.
            if (result != null && (result.bitField & 1) == 1) {
                RemoteSettings remoteSettings = RemoteSettings.InstanceHolder.INSTANCE;
                RemoteConfig config = result.config;
                remoteSettings.applyUpdate(config == null ? RemoteConfig.DEFAULT_INSTANCE : config);
            }
        }
    }

    public final Activity activity;
    /**
     * When true, sendImpression adds the time since the offers were returned. When false,
     * getShowableOffers sends the impression on a worker right after returning the offers, and no
     * view time is recorded.
     */
    public final boolean tracking;
    public final OfferWallListener listener;
    /**
     * Each write calls copyOnWrite first and then sets a field together with its presence bit in
     * instance: bit 2 for trackingId, 4 for viewTime, 8 for maxVisibleAppIndex, 0x10 for closed
     * and 0x20 for installedCount.
     */
    public final Impression.Builder impressionBuilder = Impression.newBuilder();
    public final AdInfo adInfo;
    /*
    Keeps track of the state of the offerwall, for impression sending.
    1 = starting, 2 = showing, 3 = impression sent, 4 = no tracking.
     */
    public volatile int state = 1;
    /**
     * Data read from the impression parameters, null until they are there
     */
    public ImpressionData impressionData = null;
    /**
     * When the offers were returned for display
     */
    public long impressionStartTime;


    /**
     * Result of checking the page's offers against installed packages. offerIds and packageNames
     * hold only offers that are not installed, in page order and aligned by index, and
     * installedCount counts the rest. valid is false when the parameters could not be decoded.
     */
    public static final class ImpressionData {
        public ArrayList<String> offerIds = new ArrayList<String>();
        public ArrayList<String> packageNames = new ArrayList<String>();
        public boolean valid = true;
        public int installedCount;
    }

    public OfferWallBridge(Activity activity, boolean tracking, OfferWallListener showListener, AdInfo adInfo) {
        this.activity = activity;
        this.listener = showListener;
        this.tracking = tracking;
        this.adInfo = adInfo;
        createTime = SystemClock.elapsedRealtime();
    }

    public void sendImpression() {
        // Nothing is sent while the state is still starting, that is, before getShowableOffers has
        // returned the offers.
        if (state == 1) {
            return;
        }
        // The validity check and the move to state 3 happen under this bridge's lock, so two
        // concurrent callers cannot both pass; the second one sees state 3 and only logs
        // imp_wrongstate.
        synchronized (this) {
            if (!isValidImpression()) {
                return;
            }
            if (state == 3) {
                StatsLog.LogEvent event = new StatsLog.LogEvent(13, "imp_wrongstate");
                event.setMessage("sendImpression where state was "
                        + AdUtils.eventStateName(state)
                        + " suggest param present: "
                        + ((impressionBuilder.instance.bitField & 2) == 2));
                event.send();
                return;
            } else {
                state = 3;
            }
        }
        if (tracking) {
            long viewTime = -1;
            // viewTime stays -1 if impressionStartTime was never set; otherwise, for example, a
            // start of 10000 and a current time of 13500 give 3500 ms.
            if (impressionStartTime > 0) {
                viewTime = SystemClock.elapsedRealtime() - impressionStartTime;
            }
            impressionBuilder.copyOnWrite();
            Impression current = impressionBuilder.instance;
            current.bitField |= 4;
            current.viewTime = viewTime;
            StatsLog.LogEvent event = new StatsLog.LogEvent(13, "imp_send");
            event.putValue(1, (int) viewTime);
            event.send();
        } else {
            new StatsLog.LogEvent(13, "imp_send_notime").send();
        }
        Impression impression = impressionBuilder.buildPartial();
        new ImpressionSendTask(impression).execute(new Void[0]);
    }

    /**
     * Checks that the current state does not stand in the way of sending the impression.
     *
     * @return true if the impression can be sent.
     */
    public boolean isValidImpression() {
        // True only when tracking was not switched off (state 4), a tracking ID was set (bit 2),
        // and that ID is neither "nosend" nor "error". setImpressionParams stores "error" when
        // decoding fails, so a bad payload blocks sending.
        return state != 4
                && (impressionBuilder.instance.bitField & 2) == 2
                && !"nosend".equals(impressionBuilder.instance.trackingId)
                && !"error".equals(impressionBuilder.instance.trackingId);
    }

    @JavascriptInterface
    public int getSdkVersion() {
        return JS_API_VERSION;
    }

    @JavascriptInterface
    public boolean openInBrowser(String url) {
        return !PlayStoreRedirector.startViewIntent(activity, Uri.parse(url));
    }

    @JavascriptInterface
    public void setImpressionParams(final String base64Proto) {
        // startTime is taken on the calling thread, so the "imp data check" event includes the
        // wait for the main thread, while start measures only the parse.
        final long startTime = SystemClock.elapsedRealtime();
        // Decoding and package lookups run on the main thread; the result reaches
        // getShowableOffers only through the field published under the ImpressionData.class lock
        // at the end.
        UiUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                ImpressionParams params = null;
                try {
                    // Expects Base64 (flags 0) of gzip data holding an ImpressionParams. Bad
                    // Base64 throws IllegalArgumentException and bad gzip throws IOException; both
                    // leave params null.
                    ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(base64Proto, 0));
                    GZIPInputStream zais = new GZIPInputStream(bais);
                    params = GeneratedMessageBuilder.parseFrom(ImpressionParams.DEFAULT_INSTANCE, zais);
                } catch (IOException e) {
                    Preconditions.warn("Error decoding imp data " + e.getMessage());
                } catch (IllegalArgumentException e) {
                    Preconditions.warn("Error decoding imp data " + e.getMessage());
                } finally {
                    // The parse time is logged whether decoding succeeded or failed.
                    StatsLog.LogEvent event = new StatsLog.LogEvent(13, "imp proto parse");
                    event.putValue(1, (int) (SystemClock.elapsedRealtime() - start));
                    event.send();
                }
                ImpressionData impressionData = new ImpressionData();
                // On failure the tracking ID becomes "error", which makes isValidImpression false.
                // valid=false then makes getShowableOffers answer "false" and record "ALL".
                if (params == null) {
                    impressionBuilder.copyOnWrite();
                    Impression impression = impressionBuilder.instance;
                    impression.bitField |= 2;
                    impression.trackingId = "error";
                    impressionData.valid = false;
                } else {
                    String trackingId = params.trackingId;
                    impressionBuilder.copyOnWrite();
                    Impression impression = impressionBuilder.instance;
                    // Null check of the tracking ID
                    trackingId.getClass();
                    impression.bitField |= 2;
                    impression.trackingId = trackingId;
                    // Names and IDs are paired by index, and pairing stops at the shorter list;
                    // e.g. 5 package names and 4 offer IDs check only the first 4 pairs.
                    int offerCount = Math.min(params.packageNames.size(), params.offerIds.size());
                    for (int i = 0; i < offerCount; i++) {
                        String packageName = params.packageNames.get(i);
                        PackageInfo packageInfo;
                        try {
                            // Any PackageInfo returned, even with flags 0, counts the package as
                            // installed.
                            packageInfo = PackageUtil.getPackageManager().getPackageInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            packageInfo = null;
                        } catch (Throwable e) {
                            if (AppContext.appContext != null) {
                                MetricsReporter reporter = MetricsReporter.getInstance();
                                ErrorReport.Builder report = MetricsReporter.newReport(4);
                                String message = String.valueOf(e.getMessage());
                                report.copyOnWrite();
                                ErrorReport errorReport = report.instance;
                                errorReport.bitField |= 0x10;
                                errorReport.message = message;
                                reporter.report(report);
                            }
                            packageInfo = null;
                        }
                        // Installed packages are only counted, and only offers not yet installed
                        // are kept for display; e.g. 4 offers with 1 installed leave 3 IDs and an
                        // installedCount of 1.
                        if (packageInfo != null) {
                            impressionData.installedCount++;
                        } else {
                            impressionData.packageNames.add(packageName);
                            impressionData.offerIds.add(params.offerIds.get(i));
                        }
                    }
                }
                StatsLog.LogEvent event = new StatsLog.LogEvent(13, "imp data check");
                event.putValue(1, (int) (SystemClock.elapsedRealtime() - startTime));
                event.send();
                // The field is published and waiters are notified under the same class-wide lock
                // that getShowableOffers waits on. Because every bridge shares that lock, each
                // waiter rechecks its own impressionData in its loop.
                synchronized (ImpressionData.class) {
                    OfferWallBridge.this.impressionData = impressionData;
                    ImpressionData.class.notifyAll();
                }
            }
        });
    }

    @JavascriptInterface
    public String getShowableOffers() {
        // Only a bridge still in state 1 hands out offers; after the first call, or after
        // setNoTracking, the page gets "false".
        if (state != 1) {
            StatsLog.LogEvent event = new StatsLog.LogEvent(13, "report_wrongstate");
            event.setMessage("getShowableOffers where state was "
                    + AdUtils.eventStateName(state) + " instead of starting");
            event.send();
            return "false";
        }
        long waitStartMs = SystemClock.elapsedRealtime();
        synchronized (ImpressionData.class) {
            // Wait at most 2300 ms for the data from setImpressionParams.
            int maxWaitTime = 2300;
            // The loop survives wake-ups meant for other bridges. The remaining wait shrinks as
            // time passes, e.g. after 800 ms 1500 ms are left, and at zero it gives up with
            // impressionData still null.
            while (impressionData == null) {
                long waitTime = maxWaitTime + waitStartMs - SystemClock.elapsedRealtime();
                if (waitTime <= 0) {
                    break;
                }
                try {
                    ImpressionData.class.wait(waitTime);
                } catch (InterruptedException e) {
                }
            }
        }
        // The field is read once into a local, so the rest of the method works on one value even
        // if setImpressionParams publishes later.
        ImpressionData localImpressionData = impressionData;
        long waitEndMs = SystemClock.elapsedRealtime();
        StatsLog.LogEvent waitEvent = new StatsLog.LogEvent(13,
                "showable wait, available: " + (localImpressionData != null));
        waitEvent.putValue(1, (int) (waitEndMs - waitStartMs));
        waitEvent.send();

        StatsLog.LogEvent selectionEvent = new StatsLog.LogEvent(13, "report_sel_new");
        selectionEvent.putValue(
                1,
                (int) (SystemClock.elapsedRealtime()
                        - createTime));
        selectionEvent.send();
        // Counted on every call that gets past the state check, whether or not the data arrived.
        RemoteSettings.incrementCounter("ow_imp");
        String result;
        // With valid data the page gets a JSON array of the not-installed offer IDs, e.g.
        // ["a","b"], and those packages are recorded as tracked. Otherwise it gets the string
        // "false", and trackedOffers records "ALL".
        if (localImpressionData != null && localImpressionData.valid) {
            impressionBuilder.copyOnWrite();
            Impression impression = impressionBuilder.instance;
            impression.trackedOffers.addAll(localImpressionData.packageNames);
            int installedCount = localImpressionData.installedCount;
            impressionBuilder.copyOnWrite();
            Impression countImpression = impressionBuilder.instance;
            countImpression.bitField |= 0x20;
            countImpression.installedCount = installedCount;
            JSONArray jsonArray = new JSONArray();
            for (String offerId : localImpressionData.offerIds) {
                jsonArray.put(offerId);
            }
            result = jsonArray.toString();
        } else {
            new StatsLog.LogEvent(13, "returning_all").send();
            impressionBuilder.copyOnWrite();
            Impression impression = impressionBuilder.instance;
            impression.trackedOffers.add("ALL");
            result = "false";
        }
        // Starting the view clock and moving to state 2 here is what lets sendImpression go ahead
        // later.
        impressionStartTime = SystemClock.elapsedRealtime();
        state = 2;
        // Without tracking there is no view time to wait for, so the impression is sent at once on
        // a worker, provided a valid tracking ID has already arrived.
        if (!tracking && isValidImpression()) {
            BackgroundTask.runOnWorkerPool(new Runnable() {
                @Override
                public void run() {
                    sendImpression();
                }
            });
        }
        return result;
    }

    public void setNoTracking() {
        // State 4 makes isValidImpression false for the rest of this bridge's life, so no
        // impression is sent and clicks go untracked; getShowableOffers also returns "false" from
        // then on.
        state = 4;
    }

    @JavascriptInterface
    public void appClicked(final String packageName, final String adId, final String referrer,
                           final String postClickInfo, final int flags) {
        // The click is logged on the calling thread, while the tracking decision and the
        // navigation happen on the main thread.
        StatsLog.LogEvent clickEvent = new StatsLog.LogEvent(13, "click");
        clickEvent.setMessage(adId + " " + packageName);
        clickEvent.send();
        UiUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // A tracked click sends the impression first (if it was already sent,
                // sendImpression only logs imp_wrongstate) and then reports the click. Either way
                // the listener is told and the ad URL is opened, with valid passed along in
                // ClickInfo.
                boolean valid = isValidImpression();
                if (valid) {
                    StatsLog.LogEvent event = new StatsLog.LogEvent(13, "click_track");
                    event.setMessage(packageName + " " + adId);
                    event.send();
                    sendImpression();
                    EventLogger.EventLoggerHolder.instance.onAdClick(
                            adId,
                            referrer,
                            postClickInfo);
                    RemoteSettings.incrementCounter("ow_click");
                } else {
                    StatsLog.LogEvent event = new StatsLog.LogEvent(13, "click_notrack");
                    event.setMessage(packageName + " " + adId);
                    event.send();
                }
                listener.onClick();
                PlayStoreRedirector.ClickInfo clickInfo =
                        new PlayStoreRedirector.ClickInfo(valid, adId, referrer, postClickInfo, flags);
                PlayStoreRedirector.openAdUrl(activity, packageName, clickInfo);
            }
        });
    }

    @JavascriptInterface
    public String getAdIdString() {
        // The page gets an empty string when no ad info was given.
        if (adInfo == null) {
            return "";
        }
        return adInfo.toString();
    }

    @JavascriptInterface
    public void showOfferWall() {
        UiUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onShowOfferWall();
            }
        });
    }

    @JavascriptInterface
    public void setVisibleAppIndex(final int index) {
        UiUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                Impression impression = impressionBuilder.instance;
                // Keeps the highest index seen: the first report always sets it, and later ones
                // only if larger, so reports of 3, 7 and 5 leave 7.
                if ((impression.bitField & 8) == 0 || index > impression.maxVisibleAppIndex) {
                    impressionBuilder.copyOnWrite();
                    Impression current = impressionBuilder.instance;
                    current.bitField |= 8;
                    current.maxVisibleAppIndex = index;
                }
            }
        });
    }

    @JavascriptInterface
    public void close() {
        new StatsLog.LogEvent(13, "js_close").send();
        UiUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // The impression is marked closed (bit 0x10) before the listener's onClose runs.
                impressionBuilder.copyOnWrite();
                Impression impression = impressionBuilder.instance;
                impression.bitField |= 0x10;
                impression.closed = true;
                listener.onClose();
            }
        });
    }

    @JavascriptInterface
    public void startDebugLog() {
        StatsLog.startLogAsync("Started from javascript");
    }

    @JavascriptInterface
    public void debugLog(String msg) {
        StatsLog.LogEvent event = new StatsLog.LogEvent(13, "js_msg");
        event.setMessage(msg);
        event.send();
    }
}

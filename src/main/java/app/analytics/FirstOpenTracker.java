/*
 * Runs in the background from AnalyticsTracker.start(). It turns the server's ampersand-separated
 * key=value string into user properties, then sends a first-open event unless one is already
 * recorded. The sent flag is kept both in AnalyticsTracker.firstOpen and in the SDK prefs under
 * "ext/fop_sent". Once an event is chosen, the prefs write is counted and a FlushTask is scheduled
 * before the event is sent.
 */
package app.analytics;

import android.net.Uri;
import android.util.Log;

import ads.core.PlatformBridge;

import app.core.AppProperties;
import app.core.FlushTask;
import app.core.PrefsManager;
import app.core.PrefsStore;
import app.core.UiUtils;
import analytics.Analytics;
import app.sdk.SdkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class FirstOpenTracker implements Runnable {
    @Override public final void run() {
        final PlatformBridge platform=Analytics.getSettings();
        final String serverParams = platform.formatKey("anap", null);
        Log.d("Analytics", "got values from server: " + serverParams);
        if (serverParams != null && serverParams.length() != 0) {
            // Split "key=value&key=value" into its parts
            final String[] delimiters = {"&"};
            final String delimiter = delimiters[0];
            List parts;
            if (delimiter.length() != 0) {
                // The manual split keeps empty pieces: "a=1&&b=2" gives "a=1", "" and "b=2", and
                // the blank one is dropped by the filter below.
                int index = serverParams.indexOf(delimiter, 0);
                if (index != -1) {
                    ArrayList found = new ArrayList<>(10);
                    parts = found;
                    int from = 0;
                    do {
                        found.add(serverParams.subSequence(from, index).toString());
                        from = delimiter.length() + index;
                        index = serverParams.indexOf(delimiter, from);
                    } while (index != -1);
                    found.add(serverParams.subSequence(from, serverParams.length()).toString());
                } else {
                    parts = Collections.singletonList(serverParams.toString());
                }
            } else {
                parts = new ArrayList<>(Arrays.asList(serverParams.split("")));
            }
            ArrayList props = new ArrayList<>();
            Iterator iterator = parts.iterator();
            while (iterator.hasNext()) {
                Object part = iterator.next();
                if (!((String) part).trim().isEmpty()) {
                    props.add(part);
                }
            }
            for (String prop : (ArrayList<String>) props) {
                // Only the first '=' splits, so "u=a=b" gives key "u" and value "a=b", and parts
                // with no '=' are ignored. Values are percent-decoded, so "x%20y" becomes "x y".
                int indexOfKey = prop.indexOf('=');
                if (indexOfKey >= 0) {
                    final String key = prop.substring(0, indexOfKey);
                    final String value = prop.substring(indexOfKey + 1);
                    AnalyticsTracker.INSTANCE.onProperty(key, Uri.decode(value));
                }
            }
        }

        Log.d("Analytics", "First open: "+AnalyticsTracker.firstOpen);
        if(!AnalyticsTracker.firstOpen) {
            final PrefsManager prefs = PrefsManager.instance;
            // The in-memory flag is checked first, so prefs are read only while no event has been
            // recorded in this process.
            AnalyticsTracker.firstOpen = prefs.getSdkPrefs().getInt(0, "ext/fop_sent") == 1;
            Log.d("Analytics", "First open from flagstore: "+AnalyticsTracker.firstOpen
                    +", last update: "+platform.nowMillis());

            if (!AnalyticsTracker.firstOpen) {
                String event = "at_first_open";

                // 86400 seconds: one day
                if (platform.nowMillis() > 0L) {
                    if (SdkManager.instance == null) {
                        synchronized (SdkManager.class) {
                            if (SdkManager.instance == null) {
                                SdkManager.instance = new SdkManager();
                            }
                        }
                    }
                    // getInstallTime is compared in seconds: installed at 1000 with now at 91400
                    // gives a threshold of 91400 - 86400 = 5000, and 1000 < 5000, so the event
                    // becomes at_first_open_late.
                    if ((AppProperties.getInstance().getInstallTime() < (System.currentTimeMillis() / 1000L) - 86400)) {
                        event = "at_first_open_late";
                    }
                }else{
                    if (SdkManager.instance == null) {
                        synchronized (SdkManager.class) {
                            if (SdkManager.instance == null) {
                                SdkManager.instance = new SdkManager();
                            }
                        }
                    }
                    if ((AppProperties.getInstance().getInstallTime() <  (System.currentTimeMillis() / 1000L) - 86400)) {
                        event = "at_first_open_nosdkping";
                    }else{
                        // Returning here leaves both flags unset, so a later run checks again once
                        // the install is a day old.
                        return;
                    }
                }
                // The flag is set in memory and in prefs before the event goes out, so a repeat
                // run in this process sees it and skips the event.
                AnalyticsTracker.firstOpen = true;
                final PrefsStore store = prefs.getSdkPrefs();
                synchronized (store) {
                    store.longs.put("ext/fop_sent", (long) 1);
                }
                store.version.incrementAndGet();
                // Each write is counted, but only the caller that flips scheduled posts a
                // FlushTask, 100 ms later.
                if (store.scheduled.compareAndSet(false, true)) {
                    UiUtils.postToMainDelayed(new FlushTask(store), 100L);
                }
                // The first-open event is sent with null params, so it carries no bundle.
                AnalyticsTracker.INSTANCE.onEvent(null, event);
            }
        }
    }
}

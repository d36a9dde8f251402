/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): only the classes and
 * members the app calls. Ads are not fetched: a load succeeds when the ad unit id has the AdMob form
 * ca-app-pub-<digits>/<digits> and fails with ERROR_CODE_INVALID_REQUEST otherwise; results arrive
 * on the main thread, as in the SDK. The mediation set-up of an ad unit (a custom event's class name
 * and parameter) comes from the app's asset gma_mediation.json: {"<ad unit id>": {"className": ..,
 * "parameter": ..}}.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public final class MobileAds {
    static volatile boolean initialized;

    private MobileAds() {
    }

    /**
     * Only sets the flag here; the SDK's initialize starts its own background set-up, including
     * its mediation adapters.
     */
    public static void initialize(Context context) {
        initialized = true;
    }

    /** The custom event that mediates the ad unit, or null (not SDK API). */
    public static JSONObject customEvent(Context context, String adUnitId) {
        try (InputStream in = context.getAssets().open("gma_mediation.json")) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optJSONObject(adUnitId);
        } catch (Exception e) {
            return null;
        }
    }

    /** The stand-in's load rule (not SDK API); the outcome is posted to the main thread. */
    public static void load(String adUnitId, Runnable onLoaded, Runnable onFailed) {
        boolean valid = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                onLoaded.run();
            } else {
                onFailed.run();
            }
        });
    }
}

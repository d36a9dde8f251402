/*
 * Builds the key-value map sent with server requests from AppProperties, Build, the stored
 * referrer, the Play Store version and the signature hash. It also refreshes the package and
 * store-version caches. Free-text values are URL-encoded; ids, numbers, country codes and flavor
 * go in raw.
 */
package app.core;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import cmn.ReferrerReceiver;
import cmn.UrlEncoder;

import java.util.HashMap;

public final class RequestParams {
    /**
     * The first call computes the device ids and install time, which reads preferences.
     */
    public static HashMap buildParams() {
        AppProperties props = AppProperties.getInstance();

        HashMap<String, String> params = new HashMap<String, String>();
        // The second get() reuses the value cached by LazyValue, so both ids come from one
        // computation.
        params.put("scmid", props.deviceIds.get().scmid);
        params.put("nscm", props.deviceIds.get().newScmid);
        params.put("aid", props.androidId);
        params.put("inst", Integer.toString(props.getInstallTime()));
        params.put("lang", UrlEncoder.encode(props.language));
        params.put("sys", UrlEncoder.encode(Build.VERSION.RELEASE));
        params.put("sdk", Integer.toString(Build.VERSION.SDK_INT));
        params.put("c1", props.countryInfo.networkCountry);
        params.put("c2", props.countryInfo.simCountry);
        params.put("model", UrlEncoder.encode(Build.BRAND + " " + Build.DEVICE));
        params.put("hm", UrlEncoder.encode(Build.MODEL));
        params.put("man", UrlEncoder.encode(Build.MANUFACTURER));
        params.put("prod", UrlEncoder.encode(Build.PRODUCT));
        params.put("ver", Integer.toString(props.appVersion));
        params.put("installer", UrlEncoder.encode(props.installer));
        params.put("builddate", Integer.toString(20230112));
        // Omitted when flavor is null or empty.
        if (!TextUtils.isEmpty(props.flavor)) {
            params.put("flavor", props.flavor);
        }
        String referrer = ReferrerReceiver.retrieve();
        if (referrer != null) {
            // A referrer that already contains an encoded utm_source is passed on as is
            if (!referrer.contains("utm_source%3D") && !referrer.contains("utm_source%3d")) {
                // Encoding a raw referrer keeps its own & and = from splitting the request's query
                // string.
                referrer = UrlEncoder.encode(referrer);
            }
            params.put("ref", referrer);
        }

        params.put("appbrain", Integer.toString(props.version));
        params.put("play", Integer.toString(PlayStoreVersion.versionCode.get()));
        int signatureState = AppSignatureHolder.state;
        // String.valueOf gives "null" if no hash is set.
        params.put("sig", String.valueOf(AppSignatureHolder.SignatureHash.hash));
        return params;
    }

    /**
     * Reloads the package list if it is older than 5 minutes (300000 ms). The Play Store version is
     * then reloaded every time, under its lock.
     */
    public static void refreshCache() {
        PackageUtil.getInstalledPackages(300000L);
        CachingProvider<Integer> cache = PlayStoreVersion.versionCode;
        synchronized (cache) {
            // The timestamp is set first, and the provider then runs while the cache's lock is
            // held, so other code locking the same cache waits for the new value.
            cache.lastLoadTime = SystemClock.elapsedRealtime();
            cache.value = cache.provider.get();
        }
    }
}

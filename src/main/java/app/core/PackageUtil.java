/*
 * Package-level helpers built on the PackageManager of AppContext. They launch an app, open a
 * store page with a campaign referrer, find the store's handling activity and list installed
 * packages. The last two keep time-limited caches: the store activity in an AtomicReference, and
 * the package list in static fields guarded by the class lock, both aged with
 * SystemClock.elapsedRealtime. Each package-list call also publishes the stripped package names to
 * InstalledPackageNames.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.interstitial.MetricsReporter;
import app.interstitial.StatsLog;
import proto.ErrorReport;

public final class PackageUtil {
    /**
     * Timestamp is elapsedRealtime at lookup; activityName stays null when no matching activity
     * was found.
     */
    public static final class MarketInfo {
        public String activityName;
        public long timestamp;
    }

    /**
     * Both are guarded by PackageUtil.class; installedTime is when the last successful fetch
     * began.
     */
    public static List<PackageInfo> installedPackages;
    public static long installedTime;
    public static AtomicReference<MarketInfo> marketInfo = new AtomicReference<MarketInfo>();

    /**
     * Does nothing when the package has no launch intent, the start fails or AppContext is unset,
     * since both failing steps are inside try blocks.
     */
    public static void launchApp(String pkg) {
        Context context = AppContext.appContext;
        Intent intent = null;
        try {
            intent = getPackageManager().getLaunchIntentForPackage(pkg);
        } catch (Exception e) {
            // Doesn't need to be reported
        }
        if (intent != null) {
            try {
                // Needed because the start comes from the application Context, not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    public static void openMarketPage(Context context, String pkg, String type) {
        // The referrer value is already percent-encoded so it stays a single query value; e.g.
        // type "force_upgrade" yields
        // utm_source%3D<trackingPackage>%26utm_medium%3Dapp%26utm_campaign%3Dforce_upgrade.
        String referrer = new StringBuilder("utm_source%3D").append(AppProperties.getInstance().trackingPackage)
                .append("%26utm_medium%3Dapp%26utm_campaign%3D").append(type).toString();
        // Without an activity, a new task is needed
        boolean newTask = UiUtils.findActivity(context) == null;
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            if (newTask) {
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            marketIntent.setData(Uri.parse("market://details?id=" + pkg + "&referrer=" + referrer));
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // Web fallback when nothing handles the market scheme; a failure here is not caught
            // and propagates.
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg + "&referrer=" + referrer));
            if (newTask) {
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(webIntent);
        }
    }

    public static String findMarketActivity(long maxAgeMillis) {
        MarketInfo marketInfo = PackageUtil.marketInfo.get();
        // The cache is used only for a positive maxAgeMillis and a younger entry; e.g. maxAge
        // 60000 and an entry 30000 ms old is reused, while maxAge 0 always queries again.
        if (marketInfo != null && maxAgeMillis > 0 && marketInfo.timestamp > SystemClock.elapsedRealtime() - maxAgeMillis) {
            return marketInfo.activityName;
        }
        marketInfo = new MarketInfo();
        marketInfo.timestamp = SystemClock.elapsedRealtime();
        Uri uri = Uri.parse("market://details?id=com.google.android.gm");
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(uri);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list;
        list = packageManager.queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Takes the first resolver belonging to the package named in the check and records its
        // activity class name.
        for (ResolveInfo resolveInfo : list) {
            String activityName = resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName : null;
            if ("com.android.vending".equals(activityName)) {
                activityName = resolveInfo.activityInfo.name;
                marketInfo.activityName = activityName;
                break;
            }
        }
        // Stored even when nothing matched, so a null name is cached too.
        PackageUtil.marketInfo.set(marketInfo);
        return marketInfo.activityName;
    }

    /**
     * Get a list of the currently installed packages.
     */
    public static List<PackageInfo> getInstalledPackages(long minAgeMillis) {
        long elapsed = SystemClock.elapsedRealtime();
        synchronized (PackageUtil.class) {
            // Refetches when nothing is cached or the cache is too old; e.g. minAge 300000,
            // fetched at 1000000 and now 1400000 gives 1000000 < 1100000, so it refetches. A
            // failed fetch leaves installedTime unchanged, so the next call retries.
            if (installedPackages == null || installedTime < elapsed - minAgeMillis) {
                try {
                    installedPackages = getPackageManager().getInstalledPackages(0);
                    if (AppContext.appContext != null) {
                        long duration = SystemClock.elapsedRealtime() - elapsed;
                        List<PackageInfo> retrieved = installedPackages;
                        int size = retrieved == null ? -1 : retrieved.size();
                        StatsLog.LogEvent event = new StatsLog.LogEvent(18, "retrieved");
                        event.putValue(1, (int) duration);
                        event.putValue(3, size);
                        event.send();
                    }
                    installedTime = elapsed;
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (AppContext.appContext != null) {
                        MetricsReporter reporter = MetricsReporter.getInstance();
                        ErrorReport.Builder builder = MetricsReporter.newReport(4);
                        String message = String.valueOf(e.getMessage());
                        builder.copyOnWrite();
                        ErrorReport report = builder.instance;
                        report.bitField |= 16;
                        report.message = message;
                        reporter.report(builder);
                    }
                }
            }
        }

        List<PackageInfo> packages = installedPackages;
        List<String> names;
        // Names are republished on every call, even from cache; marker strings stand in for a null
        // or empty list, and packages whose stripped name is null are dropped.
        if (packages == null) {
            names = Collections.singletonList("null_pkg_return");
        } else if (packages.size() == 0) {
            names = Collections.singletonList("empty_pkg_return");
        } else {
            names = new ArrayList<String>();
            for (PackageInfo p : packages) {
                String packageName = SignatureChecker.stripPackagePrefix(p.packageName);

                if (packageName != null) {
                    names.add(packageName);
                }
            }
        }
        InstalledPackageNames.names.set(names);
        return installedPackages == null ? Collections.<PackageInfo>emptyList() : installedPackages;
    }

    public static PackageManager getPackageManager() {
        return AppContext.get().getPackageManager();
    }
}

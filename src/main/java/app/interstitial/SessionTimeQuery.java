/*
 * Holds three things: a package-install lookup that runs lazily, a map store of InstallRecord
 * entries parsed with that message's parser, and a helper that formats two millisecond times as
 * whole-second query parameters. PackageInstallInfo asks the package manager once per instance and
 * caches the answer, including a missing package as null.
 */
package app.interstitial;

import app.core.AppContext;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import app.core.PackageUtil;

import proto.ErrorReport;
import proto.InstallRecord;

/**
 * Makes the session time's query parameters and finds out since when packages are installed.
 */
public final class SessionTimeQuery {

    public static final class PackageInstallInfo {
        public final String packageName;
        public boolean checked = false;
        public Long installTime;

        public PackageInstallInfo(String packageName) {
            this.packageName = packageName;
        }

        public Long getInstallTime() {
            if (!checked) {
                PackageInfo packageInfo;
                try {
                    packageInfo = PackageUtil.getPackageManager().getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    packageInfo = null;
                } catch (Throwable e) {
                    // Other failures are reported only once appContext exists, and are treated
                    // like a missing package.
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
                // firstInstallTime is in milliseconds since the epoch. A missing or failed lookup
                // yields null, and because checked is set either way, that null is cached and
                // later calls do not retry.
                installTime = packageInfo != null ? Long.valueOf(packageInfo.firstInstallTime)
                        : null;
                checked = true;
            }
            return installTime;
        }
    }

    /**
     * Cache of InstallRecord entries.
     */
    public final ProtoStore.ProtoMapStore<InstallRecord> cache =
            new ProtoStore.ProtoMapStore<InstallRecord>(InstallRecord.DEFAULT_INSTANCE.getParserForType());

    public static String timeParams(long absSessionTime, long previousSessionTime) {
        // Integer division truncates, so for example 125999 ms and 4500 ms give
        // "time=125&delta=4".
        return "time=" + (absSessionTime / 1000) + "&delta=" + (previousSessionTime / 1000);
    }
}

/*
 * Snapshots app and device facts once, in the constructor, into mostly final fields: package and
 * manifest data, instant-app status, a tracking package name, language, Android ID, installer,
 * telephony country codes, version code, memory and GL ES version. A lookup that fails falls back
 * to an empty string, 0, -1 or null instead of aborting construction. Device ids and install time
 * are wrapped in LazyValue. The constructor queues a PropertiesPrefetcher with PrefsManager so the
 * install time is computed once preferences are ready. AppContext must be set before construction,
 * since the constructor reads it first.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.install.InstallTimeSupplier;
import app.util.StringUtils;

public final class AppProperties {
    /**
     * Read by getInstance, which throws while it is null; the constructor shown here does not
     * assign it.
     */
    public static volatile AppProperties instance;

    /**
     * The two encoded device ids that DeviceIdSupplier builds from stored hashes.
     */
    public static final class IdPair {
        public final String scmid;
        public final String newScmid;

        public IdPair(String scmid, String newScmid) {
            this.scmid = scmid;
            this.newScmid = newScmid;
        }
    }

    /**
     * Filled only by the constructor, which passes an empty string, never null, for anything
     * telephony could not supply.
     */
    public static final class CountryInfo {
        public final String networkCountry;
        public final String simCountry;
        public final String simOperator;

        public CountryInfo(String networkCountry, String simCountry, String simOperator) {
            this.networkCountry = networkCountry;
            this.simCountry = simCountry;
            this.simOperator = simOperator;
        }
    }

    public final int version = 200;

    public volatile String packageName;
    /**
     * Stays -1 when the package lookup below fails.
     */
    public int targetSdk = -1;

    public final String trackingPackage;
    public final Bundle metaData;
    public final String language;
    public final String androidId;
    public final String installer;
    public final String flavor;
    public final boolean isInstantApp;
    public final CountryInfo countryInfo;
    public final int appVersion;
    public final int memoryMb;
    public final int glEsVersion;

    public final LazyValue<IdPair> deviceIds;
    public final LazyValue<Integer> installTime;

    public static AppProperties getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppProperties.get() called before init()");
        }
        return instance;
    }

    public final int getInstallTime() {
        return installTime.get();
    }

    public AppProperties() {
        Context context = AppContext.get();
        this.packageName = context.getPackageName();
        Bundle metaData = null;
        try {
            // A failure here leaves metaData null and targetSdk at -1, so flavor below also stays
            // null; logWarning also forwards the error to ErrorReporter.
            ApplicationInfo appInfo = PackageUtil.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            this.targetSdk = appInfo.targetSdkVersion;
            metaData = appInfo.metaData;
        } catch (Exception e) {
            Preconditions.logWarning("initManifestData", e);
        }
        this.metaData = metaData;

        boolean isInstantApp = PlatformCompat.getInstance().isInstantAppCached(context);
        this.isInstantApp = isInstantApp;

        // The stripped form replaces the package name only when stripPackagePrefix returns
        // non-null; instant apps get a suffix, e.g. an unstripped "a.b" becomes "a.b_instant".
        String trackingPackage = packageName;
        String pfxPackage = SignatureChecker.stripPackagePrefix(packageName);
        if (pfxPackage != null) {
            trackingPackage = pfxPackage;
        }
        if (isInstantApp) {
            trackingPackage = StringUtils.concat(trackingPackage, "_instant");
        }
        this.trackingPackage = trackingPackage;

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();

        this.language = config.locale.getLanguage();

        String aid = Settings.Secure.getString(AppContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (aid == null) {
            aid = "";
        }
        this.androidId = aid;

        String inst = "";
        try {
            inst = PackageUtil.getPackageManager().getInstallerPackageName(packageName);
            if (inst == null) {
                inst = "";
            }
        } catch (Exception e) {
            inst = "";
        }
        this.installer = inst;

        String fl = null;
        if (metaData != null) {
            fl = metaData.getString("flavor");
        }
        this.flavor = fl;

        String networkCountry = "";
        String simCountry = "";
        String simOperator = "";
        // A failure part-way, including a null TelephonyManager, keeps the values already read and
        // leaves the rest empty.
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.get().getSystemService(Context.TELEPHONY_SERVICE);

            networkCountry = tm.getNetworkCountryIso();
            if (networkCountry == null) {
                networkCountry = "";
            }
            simCountry = tm.getSimCountryIso();
            if (simCountry == null) {
                simCountry = "";
            }
            String operator = tm.getSimOperator();
            if (operator != null) {
                simOperator = operator;
            }
        } catch (Exception e) {
            // Ignore
        }
        countryInfo = new CountryInfo(networkCountry, simCountry, simOperator);

        appVersion = SignatureChecker.getVersionCode(packageName);

        int memMb = 0;
        ActivityManager activityman = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityman != null) {
            try {
                ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
                activityman.getMemoryInfo(minfo);
                // Converts bytes to MiB by two divisions; e.g. 3221225472 bytes gives 3072.
                memMb = (int) (minfo.totalMem / 1024L / 1024L);
            } catch (Throwable e) {
                memMb = 0;
            }
        }
        memoryMb = memMb;
        // 0 when no ActivityManager is available; this call is outside the try, so its exceptions
        // propagate.
        glEsVersion = activityman != null ? activityman.getDeviceConfigurationInfo().reqGlEsVersion : 0;

        // Neither supplier runs until the first get(); DeviceIdSupplier reads and may write the
        // SDK preferences.
        deviceIds = new LazyValue<IdPair>(new DeviceIdSupplier());
        this.installTime = new LazyValue<Integer>(new InstallTimeSupplier());

        // Compute the install time once the preferences are initialized.
        PrefsManager.instance.runWhenInitialized(new PropertiesPrefetcher(this));
    }
}

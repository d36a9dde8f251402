/*
 * Assembles a DeviceReport message describing the device and app state, from app properties, ad
 * cache stats, session timing, battery, advertising ID, build info, stored counters, network, CPU
 * ABIs, location, install referrer and experiment state. buildReport fills a generated builder one
 * field at a time, setting a presence bit in bitField0 or bitField1 for each value it writes, and
 * returns the built message. An optional timings list receives an elapsed-realtime stamp at each
 * stage boundary through recordTimestamp, so callers can measure each stage. fastMode shortens the
 * blocking waits for the advertising ID and the install referrer. Some state outlives a call:
 * firstCall and locationFailed belong to the instance, and installTime is cached statically for
 * the whole process.
 */
package app.interstitial;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.core.AppContext;
import app.core.AppProperties;
import common.DeviceState;
import app.core.Experiments;
import common.InstallerCounter;
import app.core.PackageUtil;
import app.core.PrefsStore;
import app.core.UiUtils;
import app.core.InstanceIdHolder;
import app.core.Preconditions;
import proto.DeviceReport;
import proto.GeneratedMessageBuilder;

public final class DeviceReportBuilder {
   /**
    * Cached first-install time in milliseconds, shared by all instances; filled on the first
    * buildReport and set to 0 when the package info is null or the lookup throws.
    */
   public static Long installTime;
   /**
    * Cleared after this instance's first advertising ID lookup.
    */
   public boolean firstCall = true;
   /**
    * Set when both location providers throw or the lookup itself throws; once true, later reports
    * skip location. Volatile so a value written on one worker thread is seen on the next.
    */
   public volatile boolean locationFailed = false;
   public final boolean advertisingIdEnabled = true;
   /**
    * Starts false, so no location is read until the caller sets it to true.
    */
   public boolean locationEnabled;

   public DeviceReportBuilder() {
   }

   /**
    * Blocks on the advertising ID (500 ms or 5 s), the install referrer (300 ms or 5000 ms) and
    * experiment init (up to 5 s), so it must run off the main thread. Fields are written in a
    * fixed order, and timings, when non-null, gets one stamp per stage boundary.
    */
   public final DeviceReport buildReport(List timings, boolean fastMode) {
      // The thread is checked before any work starts because later steps wait on latches and
      // system services.
      Preconditions.check("should be worker thread", !UiUtils.isOnMainThread());
      recordTimestamp(timings);
      AppProperties props = AppProperties.getInstance();
      // One snapshot of the ad cache stats is taken here and reused for activeCount, cache hits
      // and misses, features and lastSeen, so those fields agree with each other.
      AdCacheStats.Snapshot snapshot = AdCacheStats.current.get();
      SessionStats stats = SessionStats.get();
      recordTimestamp(timings);
      GeneratedMessageBuilder.Builder<DeviceReport> builder = DeviceReport.newBuilder();
      DeviceReport report;
      long uptime = SystemClock.elapsedRealtime();
      // Every write calls copyOnWrite and then re-reads builder.instance, because the builder may
      // swap in a new instance; OR-ing the mask into bitField0 or bitField1 marks that field as
      // present.
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 1;
      report.uptime = uptime;
      // wallTime is reused later for the timezone offset, so both fields describe the same
      // instant.
      long wallTime = System.currentTimeMillis();
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 2;
      report.wallTime = wallTime;
      recordTimestamp(timings);
      SessionTimer sessionTimer = PromoFeatures.instance.sessionTimer;
      // Locking the timer keeps its three totals consistent while they are updated and copied into
      // the report.
      synchronized(sessionTimer) {
         if (sessionTimer.active) {
            long time = SystemClock.elapsedRealtime();
            // While tracked activities are still open, the time up to now is folded into the
            // totals before they are read.
            if (!sessionTimer.activities.isEmpty()) {
               sessionTimer.accumulateTime(time);
            } else {
               // A lastPauseTime of -1 means no pause was recorded, so nothing resets. A pause 40
               // minutes ago is earlier than time minus 1,800,000 ms, so the totals reset.
               long lastEvent = sessionTimer.lastPauseTime;
               boolean resumed = false;
               if (lastEvent != -1L && lastEvent < time - 1800000L) {
                  resumed = true;
               }

               // totals start over after 30 minutes without activity
               if (resumed) {
                  sessionTimer.lastStartTime = 0L;
                  sessionTimer.totalElapsed = 0L;
               }
            }

            // These three fields are written only while the timer is active; otherwise the report
            // carries no session timing.
            builder.copyOnWrite();
            report = builder.instance;
            report.bitField1 |= 0x400;
            report.lastStartTime = sessionTimer.lastStartTime;
            builder.copyOnWrite();
            report = builder.instance;
            report.bitField1 |= 0x800;
            report.totalElapsed = sessionTimer.totalElapsed;
            builder.copyOnWrite();
            report = builder.instance;
            report.bitField1 |= 0x1000;
            report.totalTime = sessionTimer.totalTime;
         }
      }

      recordTimestamp(timings);
      IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
      // Passing a null receiver returns the current sticky battery intent without registering
      // anything.
      Intent batteryStatus = AppContext.get().registerReceiver(null, filter);
      if (batteryStatus != null) {
         int status = batteryStatus.getIntExtra("status", -1);
         int level = batteryStatus.getIntExtra("level", -1);
         int scale = batteryStatus.getIntExtra("scale", -1);
         // The level is scaled to a percentage with integer division, e.g. level 45 of scale 50
         // gives 45 * 100 / 50 = 90.
         int batteryPercent = level * 100 / scale;
         builder.copyOnWrite();
         report = builder.instance;
         report.bitField1 |= 0x8000;
         report.batteryPercent = batteryPercent;
         // status 2 is charging, 5 is full
         if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            // Bit 1 of batteryState marks the charging or full state.
            int batteryState = report.batteryState | 1;
            builder.copyOnWrite();
            report = builder.instance;
            report.bitField1 |= 0x10000;
            report.batteryState = batteryState;
         }
      }

      if (DeviceState.get().isPowerSaveMode(AppContext.get())) {
         // The state is read back from the builder, so bit 2 for power-save mode is added to any
         // charging bit set above; charging plus power-save gives 3.
         int batteryState = builder.instance.batteryState | 2;
         builder.copyOnWrite();
         report = builder.instance;
         report.bitField1 |= 0x10000;
         report.batteryState = batteryState;
      }

      recordTimestamp(timings);
      AdvertisingIdFetcher.AdInfo adInfo = null;
      // advertisingIdEnabled is final and true, so this lookup runs on every call.
      if (this.advertisingIdEnabled) {
         AdvertisingIdFetcher fetcher = AdvertisingIdFetcher.getInstance();
         AdvertisingIdFetcher.AdInfo info;
         // fastMode caps the wait at 500 ms instead of 5 seconds; a lookup that yields nothing
         // leaves info null.
         if (fastMode) {
            info = fetcher.getInfo(500, TimeUnit.MILLISECONDS);
         } else {
            info = fetcher.getInfo(5, TimeUnit.SECONDS);
         }

         adInfo = info;
         if (this.firstCall) {
            this.firstCall = false;
            Objects.toString(info);
         }
      }

      recordTimestamp(timings);
      if (adInfo != null) {
         builder.copyOnWrite();
         report = builder.instance;
         report.bitField1 |= 2;
         report.advertisingId = adInfo.id;
         if (adInfo.limitTracking) {
            builder.copyOnWrite();
            report = builder.instance;
            report.bitField1 |= 4;
            report.limitAdTracking = true;
         }
      } else {
         builder.copyOnWrite();
         report = builder.instance;
         report.bitField0 |= 4;
         report.installer = props.installer;
      }

      recordTimestamp(timings);
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 8;
      report.packageName = props.packageName;
      String appVersion = String.valueOf(props.appVersion);
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x10;
      report.appVersion = appVersion;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField1 |= 0x10000000;
      report.targetSdk = props.targetSdk;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField1 |= 0x400000;
      report.buildStamp = 20230112;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x20;
      report.language = props.language;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x40;
      report.osVersion = Build.VERSION.RELEASE;
      int installCount = props.getInstallTime();
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x80;
      report.installCount = installCount;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x100;
      report.activeCount = snapshot.activeCount;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x200;
      report.country = props.countryInfo.networkCountry;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x400;
      report.region = props.countryInfo.simCountry;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x800;
      report.device = Build.DEVICE;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x4000;
      report.product = Build.PRODUCT;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x1000;
      report.manufacturer = Build.MANUFACTURER;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x2000;
      report.model = Build.MODEL;
      recordTimestamp(timings);
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x40000000;
      report.sdkInt = Build.VERSION.SDK_INT;
      // Offset in milliseconds at wallTime, including daylight saving; a zone at UTC+2 gives
      // 7,200,000.
      int timezoneOffset = TimeZone.getDefault().getOffset(wallTime);
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x20000000;
      report.timezoneOffset = timezoneOffset;
      recordTimestamp(timings);
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x8000;
      // status is written as 200 on every report.
      report.status = 200;
      PrefsStore prefs = RemoteSettings.getPrefs();
      String referrer = prefs.getString("ref", null);
      // The stored referrer is written only when present; a missing key leaves the field unset.
      if (referrer != null) {
         builder.copyOnWrite();
         report = builder.instance;
         report.bitField0 |= 0x10000;
         report.referrer = referrer;
      }

      recordTimestamp(timings);
      int pingCount = prefs.getInt(0, "pingcount");
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x20000;
      report.pingCount = pingCount;
      int initCalled = prefs.getInt(0, "init_called2");
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x40000;
      report.initCalled = initCalled;
      // Package info is looked up only once per process; a null result or any thrown error stores
      // 0, so the lookup is not retried.
      if (installTime == null) {
         try {
            PackageInfo pinf = PackageUtil.getPackageManager().getPackageInfo(AppContext.get().getPackageName(), 0);
            installTime = pinf == null ? 0L : pinf.firstInstallTime;
         } catch (Throwable t) {
            t.printStackTrace();
            installTime = 0L;
         }
      }

      // Converted to whole seconds by truncation, e.g. 5,500 ms becomes 5; a failed lookup sends
      // 0.
      long installTimeSeconds = installTime / 1000L;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x80000;
      report.installTimeSeconds = installTimeSeconds;
      int installerCount = InstallerCounter.value.get();
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x100000;
      report.installerCount = installerCount;
      recordTimestamp(timings);
      int freeStorageKb = DeviceState.get().freeStorageKb();
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x200000;
      report.freeStorageKb = freeStorageKb;
      recordTimestamp(timings);
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x400000;
      report.sessionCount = stats.sessionCount;
      int networkType = 0;

      try {
         // Any exception from the connectivity service leaves networkType at 0.
         ConnectivityManager cm = (ConnectivityManager)AppContext.get().getSystemService("connectivity");
         NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
         // When there is no active network, the value sent is 1.
         if (info == null) {
            networkType = 1;
         } else {
            // (type + 1) * 1000 + subtype
            int base = (info.getType() + 1) * 1000;
            // Type 1 with subtype 0 gives 2 * 1000 + 0 = 2000, and type 0 with subtype 13 gives
            // 1000 + 13 = 1013.
            networkType = info.getSubtype() + base;
         }
      } catch (Exception e) {
      }

      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x800000;
      report.networkType = networkType;
      recordTimestamp(timings);
      PrefsStore pp = RemoteSettings.getPrefs();
      int overlayImpressions = pp.getInt(0, "ow_imp");
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x1000000;
      report.overlayImpressions = overlayImpressions;
      int overlayClicks = pp.getInt(0, "ow_click");
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x2000000;
      report.overlayClicks = overlayClicks;
      int overlayInstalls = pp.getInt(0, "ow_inst");
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x4000000;
      report.overlayInstalls = overlayInstalls;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x8000000;
      report.carrierId = props.countryInfo.simOperator;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField1 |= 0x40000;
      report.sessionStart = stats.sessionStart;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField1 |= 0x80000;
      report.sessionEnd = stats.sessionEnd;
      int abis = 0;
      String[] abiList;
      // API 21 and later list every supported ABI; older devices expose only the primary and
      // secondary ABI, and either may be null or empty.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         abiList = Build.SUPPORTED_ABIS;
      } else {
         abiList = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
      }

      for (String abi : abiList) {
         // Null entries are treated as empty and add no bit.
         String abiName = abi != null ? abi : "";
         // Each known ABI sets its own bit, so a device listing arm64-v8a, armeabi-v7a and armeabi
         // yields 4 | 2 | 1 = 7; unrecognised names only raise a warning.
         switch (abiName) {
         case "x86_64":
            abis |= 16;
            break;
         case "armeabi":
            abis |= 1;
            break;
         case "unknown":
         case "":
            break;
         case "x86":
            abis |= 8;
            break;
         case "armeabi-v7a":
            abis |= 2;
            break;
         case "arm64-v8a":
            abis |= 4;
            break;
         default:
            Preconditions.warn("Unknown ABI: " + abi);
            break;
         }
      }

      builder.copyOnWrite();
      report = builder.instance;
      report.bitField1 |= 0x20000;
      report.abiFlags = abis;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField1 |= 0x100000;
      report.memoryMb = props.memoryMb;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField1 |= 0x200000;
      report.glEsVersion = props.glEsVersion;
      String extra = RemoteSettings.getString("extra", null);
      // extra is written only when it is neither null nor empty.
      if (!TextUtils.isEmpty(extra)) {
         builder.copyOnWrite();
         report = builder.instance;
         report.bitField0 |= 0x10000000;
         report.extra = extra;
      }

      int cacheHits = snapshot.cacheHits;
      // A negative count means no value, so the field stays unset; zero is still written.
      if (cacheHits >= 0) {
         builder.copyOnWrite();
         report = builder.instance;
         report.bitField1 |= 0x2000;
         report.cacheHits = cacheHits;
      }

      int cacheMisses = snapshot.cacheMisses;
      if (cacheMisses >= 0) {
         builder.copyOnWrite();
         report = builder.instance;
         report.bitField1 |= 0x4000;
         report.cacheMisses = cacheMisses;
      }

      // Every snapshot feature is appended in order; an empty list adds nothing.
      for (int feature : snapshot.features) {
         builder.copyOnWrite();
         report = builder.instance;
         List<Integer> featureList = report.features;
         // copyOnWrite gave the report its own list.
         featureList.add(feature);
      }

      // The snapshot timestamp is turned into seconds by truncating division.
      long lastSeen = snapshot.timestamp / 1000L;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField0 |= 0x80000000;
      report.lastSeen = lastSeen;
      // promoEnabled is only ever written as true; when promos are off the field stays unset.
      if (PromoFeatures.instance.isEnabled()) {
         builder.copyOnWrite();
         report = builder.instance;
         report.bitField1 |= 1;
         report.promoEnabled = true;
      }

      builder.copyOnWrite();
      report = builder.instance;
      report.bitField1 |= 8;
      report.installerSource = props.flavor;
      if (SdkOptions.get().inBackground) {
         builder.copyOnWrite();
         report = builder.instance;
         report.bitField1 |= 0x100;
         report.allowedInBackground = true;
      }

      recordTimestamp(timings);
      // The lookup is skipped when a latitude is already marked present.
      boolean hasLocation = (builder.instance.bitField1 & 64) == 64;
      // Location also requires locationEnabled, no background mode, the remote useloc setting
      // equal to 1, and no earlier failure.
      if (!hasLocation && this.locationEnabled && !SdkOptions.get().inBackground && RemoteSettings.getInt(1, "useloc") == 1 && !this.locationFailed) {
         Location location = null;
         try {
            LocationManager lm = (LocationManager)AppContext.get().getSystemService("location");
            int errors = 0;
            // If the location service is missing, errors stays 0, so locationFailed is cleared and
            // a later call may try again.
            if (lm != null) {
               try {
                  // GPS is tried first; a thrown error counts toward the failure total.
                  location = lm.getLastKnownLocation("gps");
               } catch (Exception e) {
                  ++errors;
               }

               try {
                  Location networkLocation = lm.getLastKnownLocation("network");
                  // The network fix replaces the GPS one when GPS gave nothing or the network fix
                  // is newer.
                  if (location == null || networkLocation != null && networkLocation.getTime() > location.getTime()) {
                     location = networkLocation;
                  }
               } catch (Exception e) {
                  ++errors;
               }
            }

            // stop asking once both providers fail
            this.locationFailed = errors == 2;
            // ignore fixes older than an hour
            if (location != null && location.getTime() < System.currentTimeMillis() - 3600000L) {
               location = null;
            }
         } catch (Throwable t) {
            // Any other failure in this block also disables location for later reports.
            this.locationFailed = true;
         }

         if (location != null) {
            // Coordinates are narrowed to float before storing, which keeps about seven
            // significant digits.
            float latitude = (float)location.getLatitude();
            builder.copyOnWrite();
            report = builder.instance;
            report.bitField1 |= 0x40;
            report.latitude = latitude;
            float longitude = (float)location.getLongitude();
            builder.copyOnWrite();
            report = builder.instance;
            report.bitField1 |= 0x80;
            report.longitude = longitude;
         }
      }

      recordTimestamp(timings);
      String instanceId = InstanceIdHolder.instanceId.get();
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField1 |= 0x200;
      report.instanceId = instanceId;
      recordTimestamp(timings);
      // fastMode cuts the install-referrer wait from 5000 ms to 300 ms.
      int timeout = 5000;
      if (fastMode) {
         timeout = 300;
      }

      TimeUnit timeUnit = TimeUnit.MILLISECONDS;
      Context context = AppContext.get();
      InstallReferrerFetcher referrerFetcher;
      // The fetcher is created lazily under the class lock, so concurrent callers share one
      // instance built with the application context.
      synchronized(InstallReferrerFetcher.class) {
         if (InstallReferrerFetcher.instance == null) {
            InstallReferrerFetcher.instance = new InstallReferrerFetcher(context.getApplicationContext());
         }

         referrerFetcher = InstallReferrerFetcher.instance;
      }

      long start = SystemClock.elapsedRealtime();

      try {
         // Waits until the fetcher's latch opens or the timeout passes; an interrupt sends a log
         // event with code 12 that names the timeout.
         referrerFetcher.latch.await(timeout, timeUnit);
      } catch (InterruptedException e) {
         (new StatsLog.LogEvent(12, "Getting install referrer timed out after " + timeout + " " + timeUnit)).send();
      }

      StatsLog.LogEvent waitEvent = new StatsLog.LogEvent(11, "InstallReferrerWait");
      // The real wait in milliseconds is logged under code 11 on every call, whether the wait
      // finished, timed out or was interrupted.
      waitEvent.putValue(1, (int)(SystemClock.elapsedRealtime() - start));
      waitEvent.send();
      InstallReferrerFetcher.InstallReferrerDetails referrerDetails = referrerFetcher.referrerDetails;
      // Details can still be null when the wait ended before the fetcher finished; then no
      // referrer fields are written.
      if (referrerDetails != null) {
         if (!TextUtils.isEmpty(referrerDetails.installReferrer)) {
            builder.copyOnWrite();
            report = builder.instance;
            report.bitField1 |= 0x800000;
            report.installReferrer = referrerDetails.installReferrer;
         }

         int installBeginTimestamp = referrerDetails.installBeginTimestamp;
         // A zero timestamp counts as absent and is not written; the same holds for the click
         // timestamp below.
         if (installBeginTimestamp != 0) {
            builder.copyOnWrite();
            report = builder.instance;
            report.bitField1 |= 0x1000000;
            report.installBeginTimestamp = installBeginTimestamp;
         }

         int referrerClickTimestamp = referrerDetails.referrerClickTimestamp;
         if (referrerClickTimestamp != 0) {
            builder.copyOnWrite();
            report = builder.instance;
            report.bitField1 |= 0x2000000;
            report.referrerClickTimestamp = referrerClickTimestamp;
         }
      }

      recordTimestamp(timings);
      int screenFlags = DeviceState.get().screenFlags(AppContext.get());
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField1 |= 0x8000000;
      report.screenFlags = screenFlags;

      try {
         // Waits up to 5 seconds for experiment initialisation; a timeout or an interrupt is
         // reported through Preconditions.fail.
         if (!Experiments.ready.await(5L, TimeUnit.SECONDS)) {
            Preconditions.fail("Experiments not inited after 5s or interrupted!");
         }
      } catch (InterruptedException e) {
         Preconditions.fail("Experiments not inited after 5s or interrupted!");
      }

      // Experiments.bits is read after the wait whatever its outcome.
      long experimentsTimestamp = Experiments.bits;
      builder.copyOnWrite();
      report = builder.instance;
      report.bitField1 |= 0x4000000;
      report.experimentsTimestamp = experimentsTimestamp;
      recordTimestamp(timings);
      return builder.build();
   }

   /**
    * Appends the current elapsedRealtime in milliseconds to timings; a null list makes it a no-op,
    * so callers that are not measuring can pass null.
    */
   public static void recordTimestamp(List timings) {
      if (timings != null) {
         timings.add(SystemClock.elapsedRealtime());
      }

   }
}

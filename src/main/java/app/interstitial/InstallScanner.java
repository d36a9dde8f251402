/*
 * Walks every package the install store tracks, compares its recorded status with whether the
 * package now has an install time, and turns each change into an event. A package found for the
 * first time moves from status 0 to 1 and may be launched automatically; one that disappears after
 * being found moves from 1 to 2. Each package also yields a recheck delay that grows with the time
 * since its click, and packages older than 26 hours are logged one last time and dropped. The
 * smallest delay, or -1 when nothing is left to track, goes to SendEventsTask along with
 * onComplete.
 */
package app.interstitial;

import android.text.TextUtils;

import app.core.PackageUtil;
import app.core.UiUtils;
import proto.InstallEvent;
import proto.InstallRecord;

import java.util.HashSet;
import java.util.Map;

/**
 * Checks which tracked packages got installed or removed and reports it through the
 * InstallTracker class.
 */
public final class InstallScanner implements Runnable {
  public final EventLogger installTracker;
  public final Runnable onComplete;

  public InstallScanner(EventLogger installTracker, Runnable onComplete) {
    this.installTracker = installTracker;
    this.onComplete = onComplete;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void run() {
    SessionTimeQuery store = installTracker.installedApps;
    StatsLog.LogEvent startEvent = new StatsLog.LogEvent(17, "start");
    startEvent.putValue(3, store.cache.size());
    startEvent.send();
    long now = System.currentTimeMillis();
    long nextWake = Long.MAX_VALUE;
    int eventCount = 0;
    // The loop runs over a copy of the entries because it puts and removes cache entries as it
    // goes.
    for (Map.Entry<String, InstallRecord> e : new HashSet<>(store.cache.entrySet())) {
      //   - calculate delay until next wake when nothing happens
      //   - send an installed event when the package was found
      //   - send a removed event when a found package is gone
      //   - stop tracking after 26 hours
      String packageName = e.getKey();
      InstallRecord record = e.getValue();
      long timeSinceClick = now - record.clickTime;
      // A click time later than now is reset to now, and the elapsed time counts from 0.
      if (timeSinceClick < 0) {
        timeSinceClick = 0;
        InstallRecord.Builder builder = record.toBuilder();
        builder.copyOnWrite();
        InstallRecord updated = builder.instance;
        updated.bitField |= 2;
        updated.clickTime = now;
        record = builder.build();
        store.cache.put(packageName, record);
      }
      int status = record.status;
      SessionTimeQuery.PackageInstallInfo installInfo = new SessionTimeQuery.PackageInstallInfo(packageName);
      // Only status 0 with an install time counts as a new install; eventCount tallies these for
      // the end message.
      if (status == 0 && installInfo.getInstallTime() != null) {
        eventCount++;
        String timeInfo = SessionTimeQuery.timeParams(record.clickTime, timeSinceClick);
        InstallEvent.Builder eventBuilder =
            EventLogger.newEventBuilder(packageName, 2, record.referrerTag, timeInfo);
        long installTime = installInfo.getInstallTime();
        eventBuilder.copyOnWrite();
        InstallEvent event = eventBuilder.instance;
        event.bitField |= 0x100;
        event.installTime = installTime;
        EventLogger.EventLoggerHolder.instance.addEvent(eventBuilder);
        InstallRecord.Builder builder = record.toBuilder();
        builder.copyOnWrite();
        InstallRecord updated = builder.instance;
        updated.bitField |= 1;
        updated.status = 1;
        record = builder.build();
        store.cache.put(packageName, record);
        RemoteSettings settings = RemoteSettings.InstanceHolder.INSTANCE;
        settings.incrementCounter("ow_inst");
        // Check for auto-start offers.
        String autoStart = PlayStoreRedirector.getQueryParam(record.campaign, "as");
        // Example with the default settings: a package found 20 s after its click is launched 40 s
        // later, while one found 90 s after gives a delay of -30 s and is launched at once; past
        // 900 s no launch happens.
        if (TextUtils.equals(autoStart, "1")) {
          long maxTime = settings.getInt(900, "asmd") * 1000L; // 15 min
          long minTime = settings.getInt(60, "asmind") * 1000L; // 1 min
          if (timeSinceClick < maxTime) {
            long delay = minTime - timeSinceClick;
            StatsLog.LogEvent startupEvent = new StatsLog.LogEvent(17, "startup");
            startupEvent.setMessage(
                "Start " + packageName + " after " + timeSinceClick + ", delay: " + delay);
            startupEvent.send();
            if (delay <= 0) {
              PackageUtil.launchApp(packageName);
            } else {
              UiUtils.postToMainDelayed(() -> PackageUtil.launchApp(packageName), delay);
            }
          }
        }
      } else if (status == 1 && installInfo.getInstallTime() == null) {
        // A package that was found earlier but now has no install time is reported once and marked
        // 2, so later scans match neither branch for it.
        EventLogger.EventLoggerHolder.instance.logEvent(
            packageName,
            3,
            record.referrerTag,
            SessionTimeQuery.timeParams(record.clickTime, timeSinceClick),
            false);
        InstallRecord.Builder builder = record.toBuilder();
        builder.copyOnWrite();
        InstallRecord updated = builder.instance;
        updated.bitField |= 1;
        updated.status = 2;
        record = builder.build();
        store.cache.put(packageName, record);
      }
      long wakeDelay;
      // Example: 10 minutes since the click is past 5 but under 15 minutes, so this package asks
      // for a recheck in 120 s.
      if (timeSinceClick < 5 * 60 * 1000) {
        wakeDelay = 30 * 1000L;
      } else if (timeSinceClick < 15 * 60 * 1000) {
        wakeDelay = 120 * 1000L;
      } else if (timeSinceClick < 3600 * 1000) {
        wakeDelay = 300 * 1000L;
      } else if (timeSinceClick < 26 * 3600 * 1000) {
        wakeDelay = 1800 * 1000L;
      } else {
        EventLogger.EventLoggerHolder.instance.logEvent(
            packageName,
            4,
            record.referrerTag,
            SessionTimeQuery.timeParams(record.clickTime, timeSinceClick),
            installInfo.getInstallTime() != null);
        // Don't track this app anymore.
        store.cache.remove(packageName);
        wakeDelay = Long.MAX_VALUE;
      }
      // nextWake keeps the shortest delay over all packages, so the most recent click decides when
      // the next run happens.
      nextWake = Math.min(nextWake, wakeDelay);
    }
    StatsLog.LogEvent endEvent = new StatsLog.LogEvent(17, "end");
    endEvent.setMessage("Found " + eventCount + " new installs, " + nextWake);
    endEvent.send();
    // Long.MAX_VALUE remains only when the cache was empty or every package passed 26 hours, and
    // it becomes -1.
    long delay = nextWake == Long.MAX_VALUE ? -1 : nextWake;
    new SendEventsTask(installTracker, delay, onComplete).execute();
  }
}

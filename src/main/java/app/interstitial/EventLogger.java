/*
 * Builds install-funnel events as protobuf messages, sends each one to the stats log and also
 * appends it to a synchronized, proto-backed pending list. Ad clicks also update a per-package
 * record cache: a click on a package whose record has status 1 or 2 is only logged as ignored, an
 * earlier click still at status 0 is reported as overwritten, and the new click then replaces the
 * record. Every path through onAdClick ends by scheduling the alarm job with a zero interval.
 */
package app.interstitial;

import android.os.SystemClock;

import proto.LogEntry;
import proto.InstallEvent;
import proto.InstallRecord;

import java.util.Collections;
import java.util.List;

public final class EventLogger {

  public final SessionTimeQuery installedApps = new SessionTimeQuery();
  public final List<InstallEvent> pendingEvents =
      Collections.synchronizedList(new ProtoStore.ProtoListStore<>(InstallEvent.DEFAULT_INSTANCE
          .getParserForType()));

  public static InstallEvent.Builder newEventBuilder(String packageName, int state,
      String referrerTag, String campaign) {
    InstallEvent.Builder dataBuilder = InstallEvent.newBuilder();
    // Each field write calls copyOnWrite and then rereads instance, because the builder may swap
    // in a copied message; writing through an older reference could be lost. The bitField bit
    // marks the field as set.
    dataBuilder.copyOnWrite();
    InstallEvent event = dataBuilder.instance;
    event.bitField |= 2;
    event.packageName = packageName;

    dataBuilder.copyOnWrite();
    event = dataBuilder.instance;
    event.bitField |= 4;
    event.state = state;

    // Elapsed realtime counts from boot and is not affected by wall-clock changes, unlike the wall
    // time recorded next.
    long elapsedRealtime = SystemClock.elapsedRealtime();
    dataBuilder.copyOnWrite();
    event = dataBuilder.instance;
    event.bitField |= 0x10;
    event.elapsedRealtime = elapsedRealtime;

    long wallTime = System.currentTimeMillis();
    dataBuilder.copyOnWrite();
    event = dataBuilder.instance;
    event.bitField |= 8;
    event.wallTime = wallTime;

    dataBuilder.copyOnWrite();
    event = dataBuilder.instance;
    event.bitField |= 0x20;
    event.referrerTag = referrerTag;

    dataBuilder.copyOnWrite();
    event = dataBuilder.instance;
    event.bitField |= 0x40;
    event.campaign = campaign;
    return dataBuilder;
  }

  public void addEvent(InstallEvent.Builder dataBuilder) {
    InstallEvent e = dataBuilder.build();
    StatsLog.LogEvent logEvent = new StatsLog.LogEvent(2, "event_create");
    LogEntry.Builder logBuilder = logEvent.builder;
    // When the log entry builder is null the event is not attached to the log entry, but it is
    // still sent and still added to the pending list.
    if (logBuilder != null) {
      logBuilder.copyOnWrite();
      LogEntry entry = logBuilder.instance;
      entry.installEvent = e;
      entry.bitField0 |= 0x200;
    }
    logEvent.send();

    pendingEvents.add(e);
  }

  /**
   * Logs an install event.
   */
  public void logEvent(String packageName, int state, String referrerTag, String campaign,
      boolean skipRedirect) {
    InstallEvent.Builder eventBuilder =
        newEventBuilder(packageName, state, referrerTag, campaign);
    // The skip-redirect flag is only stored on state 4 events; for any other state the argument
    // has no effect.
    if (state == 4 && skipRedirect) {
      eventBuilder.copyOnWrite();
      InstallEvent event = eventBuilder.instance;
      event.bitField |= 0x80;
      event.skipRedirect = true;
    }
    addEvent(eventBuilder);
  }

  /**
   * Call when an ad is clicked.
   */
  public void onAdClick(String packageName, String referrerTag, String campaign) {
    // Skip clicks on apps that are already installed.
    ProtoStore.ProtoMapStore<InstallRecord> cache = installedApps.cache;
    InstallRecord rec = cache.get(packageName);
    if (rec != null && (rec.status == 1 || rec.status == 2)) {
      StatsLog.LogEvent logEvent = new StatsLog.LogEvent(2, "ignore_click");
      logEvent.setMessage("app already installed: " + packageName + ", " +
          referrerTag + ", " + campaign);
      logEvent.send();
      AlarmJobScheduler.scheduleWithInterval(0);
      return;
    }

    // Check if this click overwrites the previous click.
    if (rec != null && rec.status == 0) {
      // Reached only for a status 0 record, an earlier click with no later state; it is logged
      // below as state 7 under the old referrer tag.
      long now = System.currentTimeMillis();
      long oldClickTime = rec.clickTime;
      // Example: an old click at 1000 and now at 1600 give an interval of 600, with 1000 passed as
      // the time; if the clock went back so now is 900, the interval becomes 0 and 900 is passed.
      long timeSinceLastClick = now - oldClickTime;
      // Get the time since the last click, and if it is negative, set it to 0.
      if (timeSinceLastClick < 0) {
        timeSinceLastClick = 0;
      } else {
        now = oldClickTime;
      }

      // Update the extra string with the time since the click
      String extra = SessionTimeQuery.timeParams(now, timeSinceLastClick);
      // Log that the previous click was overwritten.

      EventLoggerHolder.instance.logEvent(
          packageName, 7, rec.referrerTag, extra, false);
    }

    // Log the click event and remember the click.
    EventLogger eventLogger = EventLoggerHolder.instance;
    eventLogger.logEvent(packageName, 1, referrerTag, campaign, false);

    InstallRecord.Builder recordBuilder = InstallRecord.newBuilder();
    long clickTime = System.currentTimeMillis();
    recordBuilder.copyOnWrite();
    InstallRecord record = recordBuilder.instance;
    record.bitField |= 2;
    record.clickTime = clickTime;

    recordBuilder.copyOnWrite();
    record = recordBuilder.instance;
    record.bitField |= 1;
    record.status = 0;

    recordBuilder.copyOnWrite();
    record = recordBuilder.instance;
    record.bitField |= 4;
    record.referrerTag = referrerTag;

    recordBuilder.copyOnWrite();
    record = recordBuilder.instance;
    record.bitField |= 8;
    record.campaign = campaign;
    // Overwrites any earlier record for the package, so only the latest click is remembered.
    cache.put(packageName, recordBuilder.build());
    AlarmJobScheduler.scheduleWithInterval(0);
  }

  public static final class EventLoggerHolder {
    public static final EventLogger instance = new EventLogger();
  }
}

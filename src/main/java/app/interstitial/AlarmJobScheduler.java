package app.interstitial;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import app.core.AppContext;
import app.core.PackageUtil;
import app.core.Preconditions;

import com.appbrain.AppBrainJobService;
import com.appbrain.AppBrainService;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Schedules AppBrainService through the AlarmManager, or AppBrainJobService through the
 * JobScheduler.
 */
public final class AlarmJobScheduler {
  /**
   * On the job path an already pending job is left untouched. On the alarm path the alarm is
   * always re-armed with zero delay, replacing any earlier one.
   */
  public static void ensureScheduled() {
    boolean useAlarm = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
        RemoteSettings.getInt(0, "forcealm") == 1;
    if (!useAlarm) {
      // Only schedule a job if none is pending for AppBrainJobService yet.
      JobScheduler scheduler = ((JobScheduler) AppContext.get()
          .getSystemService(Context.JOB_SCHEDULER_SERVICE));
      boolean hasPendingJob = false;
      for (JobInfo ji : scheduler.getAllPendingJobs()) {
        if (TextUtils.equals(ji.getService().getClassName(), AppBrainJobService.class.getName())) {
          hasPendingJob = true;
          break;
        }
      }
      if (!hasPendingJob) {
        scheduleJob(0);
      }
    } else {
      // Below Nougat, or when forced by the settings, use the alarm manager.
      scheduleAlarm(0);
    }
  }

  /**
   * Chooses the same backend as ensureScheduled. A negative interval cancels without scheduling
   * anything new.
   */
  public static void scheduleWithInterval(long interval) {
    boolean useAlarm =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.N
        || RemoteSettings.getInt(0, "forcealm") == 1;
    if (useAlarm) {
      scheduleAlarm(interval);
    } else {
      scheduleJob(interval);
    }
  }

  // Schedule an alarm that starts AppBrainService
  public static void scheduleAlarm(long interval) {
    StatsLog.LogEvent entry = new StatsLog.LogEvent(11, "alarm_sched");
    entry.setMessage("interval: " + interval);
    entry.send();
    Context context = AppContext.get();
    PendingIntent pi =
        PendingIntent.getService(
            context, 0, new Intent(context, AppBrainService.class),
            PendingIntent.FLAG_IMMUTABLE);
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Cancelling first keeps at most one alarm pending for this intent. A negative interval stops
    // here with nothing pending.
    am.cancel(pi);
    if (interval >= 0) {
      // ELAPSED_REALTIME does not wake the device, so a due alarm fires only once the device is
      // awake.
      am.set(
          AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, pi);
    }
  }

  // Schedule the job using the JobScheduler
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static void scheduleJob(long interval) {
    StatsLog.LogEvent entry = new StatsLog.LogEvent(11, "job_sched");
    entry.setMessage("interval: " + interval);
    entry.send();
    Context context = AppContext.get();
    // Cancel any pending jobs of AppBrainJobService.
    JobScheduler scheduler =
        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    List<JobInfo> pendingJobs = scheduler.getAllPendingJobs();
    for (JobInfo ji : pendingJobs) {
      if (TextUtils.equals(ji.getService().getClassName(), AppBrainJobService.class.getName())) {
        // Every pending job of this service is cancelled, whatever its id, so at most one remains
        // after scheduling.
        scheduler.cancel(ji.getId());
      }
    }
    if (interval < 0) {
      // If interval is < 0, don't schedule a new job.
      return;
    }
    // Check if we have a permission to restart after reboot.
    boolean persistable = PackageUtil.getPackageManager().checkPermission(
        "android.permission.RECEIVE_BOOT_COMPLETED", context.getPackageName())
        == PackageManager.PERMISSION_GRANTED;
    // Try to schedule the job.
    Exception e = trySchedule(scheduler, interval, persistable);
    // Retry order: same interval without persistence, then the fallback interval with the original
    // persistence, then the fallback without it. Only the last exception is logged.
    if (e != null) {
      // If we had a permission, retry without that to see if that works.
      if (persistable) {
        e = trySchedule(scheduler, interval, false);
        if (e == null) {
          return;
        }
      }
      // Other intervals get no fallback. For example, 10 days becomes 604,800,000 ms (7 days), and
      // 0 becomes 1 ms.
      if (interval == 0 || interval > TimeUnit.DAYS.toMillis(7)) {
        // Retry with a week if the interval is too large, or with 1 ms if it is zero.
        final long fallbackInterval = interval == 0 ? 1 : TimeUnit.DAYS.toMillis(7);
        e = trySchedule(scheduler, fallbackInterval, persistable);
        if (e == null) {
          Preconditions.warn("Scheduling job succeeded, but interval had to be changed to "
              + fallbackInterval);
          return;
        }
        if (persistable) {
          e = trySchedule(scheduler, fallbackInterval, false);
          if (e == null) {
            Preconditions.warn("Scheduling job succeeded, but interval had to be changed to "
                + fallbackInterval);
            return;
          }
        }
      }
      Preconditions.logWarning("scheduleJob", e);
    }
  }

  // Performs the actual scheduling of the job.
  // Returns null on success, or the exception on failure.
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static Exception trySchedule(JobScheduler scheduler, long interval, boolean persistable) {
    Context context = AppContext.get();
    try {
      Integer jIdObj = SdkOptions.get().jobId;
      // A null or zero stored id falls back to a fixed id, so every call uses the same id unless
      // one is configured.
      int jId = jIdObj == null || jIdObj == 0 ? 1205629301 : jIdObj;
      JobInfo.Builder builder =
          new JobInfo.Builder(jId, new ComponentName(context, AppBrainJobService.class));
      builder.setPersisted(persistable);
      builder.setMinimumLatency(interval);
      // Set the override deadline to 110% of the interval + 1 sec (so if the interval is zero we
      // still set a delay)
      builder.setOverrideDeadline((long) (1.1 * interval + 1000));
      int res = scheduler.schedule(builder.build());
      // A non-success result is turned into an exception so that callers handle both kinds of
      // failure the same way.
      if (res != JobScheduler.RESULT_SUCCESS) {
        throw new IllegalStateException("JobScheduler failed: " + res);
      }
      return null;  // null means there was no exception
    } catch (Exception e) {
      // Log the failure and hand the exception back to the caller.
      StatsLog.LogEvent entry = new StatsLog.LogEvent(12, "schedule");
      entry.setMessage(e.getMessage());
      entry.send();
      return e;
    }
  }

}

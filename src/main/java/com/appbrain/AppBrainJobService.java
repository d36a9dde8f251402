/*
 * Starts the install scan on the worker pool when JobScheduler runs this job; the job stays open
 * until the scanner's callback ends it.
 */
package com.appbrain;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.core.BackgroundTask;
import app.interstitial.EventLogger;
import app.interstitial.InstallScanner;

/** The ad SDK's wake-up on the JobScheduler: the same work as AppBrainService. */
public class AppBrainJobService extends JobService {
  @Override
  public boolean onStartJob(final JobParameters params) {
    BackgroundTask.runOnWorkerPool(new InstallScanner(EventLogger.EventLoggerHolder.instance,
        () -> jobFinished(params, false)));
    // True means the work continues elsewhere; the false passed to jobFinished asks for no
    // reschedule.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    return false;
  }
}

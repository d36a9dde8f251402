/*
 * Each start command runs the install scan on the worker pool; the scanner's callback stops the
 * service for that start.
 */
package com.appbrain;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.BackgroundTask;
import app.interstitial.EventLogger;
import app.interstitial.InstallScanner;

/**
 * The ad SDK's wake-up (from the AlarmManager): checks the tracked installs and sends the queued
 * events; that schedules the next wake-up.
 */
public class AppBrainService extends Service {
  @Override
  public int onStartCommand(Intent intent, int flags, final int startId) {
    BackgroundTask.runOnWorkerPool(new InstallScanner(EventLogger.EventLoggerHolder.instance,
        () -> stopSelf(startId)));
    // Not sticky: a killed service is not restarted; stopSelf(startId) is ignored if a newer start
    // came in.
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}

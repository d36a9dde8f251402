/*
 * Runs once per process when Android creates the application. It publishes the application
 * Context, marks the preference stores as loading and queues their load on the worker pool. It
 * then creates the app properties, starts the ad SDK and installs the crash hook.
 */
package app.lifecycle;

import android.app.Application;

import app.core.AppContext;
import app.core.AppProperties;
import app.core.BackgroundTask;
import app.core.Initializer;
import app.core.PrefsManager;
import app.interstitial.SdkInitializer;

import cmn.CrashStore;

/**
 * Sets up the core before anything else runs: the app Context, the preference stores (loaded in
 * the background by Initializer, which then runs the queued tasks), the app properties and the
 * crash hook.
 */
public class BaseApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    // Set first: CrashStore.install, called at the end, reaches the files folder through
    // AppContext.get.
    AppContext.appContext = getApplicationContext();
    PrefsManager prefs = PrefsManager.instance;
    // INITIALIZING: tasks queue and store reads wait until Initializer has loaded the stores.
    prefs.state = PrefsManager.INITIALIZING;
    BackgroundTask.runOnWorkerPool(new Initializer(prefs));
    AppProperties.instance = new AppProperties();
    SdkInitializer.instance.initialize(this, true);
    // Runs last. If reports are left from an earlier run, install may start an activity or a send
    // task here.
    CrashStore.install(this);
  }
}

/*
 * Sets up the AppBrain side of the app when called with a context, doing nothing outside the app's
 * main process. The first call does the one-time work: it creates the session tracker, initializes
 * Mobile Ads, makes sure the SDK is initialized, installs the screen callback and queues the
 * startup tasks on PrefsManager. Every call in the main process then prepares the activity behind
 * the context, unless it is an AppBrainActivity. Preference-host activities are prepared on each
 * resume through a listener that joins UpdateCheck's listeners while the activity is in the
 * foreground.
 */
package app.interstitial;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import app.analytics.SessionTracker;
import cmn.ErrorReporter;
import app.core.PrefsManager;
import app.core.PreferenceHost;
import app.core.UiUtils;
import app.core.UpgradeDialog;

import cmn.UpdateCheck;

import com.appbrain.AppBrainActivity;
import com.google.android.gms.ads.MobileAds;

import config.DefaultConfig;
import sdk.SdkHolder;
import app.analytics.AnalyticsTracker;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Initializes AppBrain code at app start.
 */
public final class AppBrainInitializer {
	public static volatile boolean firstRun = true;

	public static void initialize(Context context) {
		// Only initialize for the main process
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(
				Activity.ACTIVITY_SERVICE);
		// The main process is the one whose name equals the package name. If the activity manager
		// or its process list is null, the process counts as not main and setup is skipped.
		boolean isMainProcess = false;
		if (activityManager != null) {
			final List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			if (processes != null) {
				final int myPid = Process.myPid();
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					if (info.pid == myPid && context.getPackageName().equals(info.processName)) {
						isMainProcess = true;
						break;
					}
				}
			}
		}
		if (!isMainProcess) {
			return;
		}

		// The flag is cleared before the setup steps run, so later calls skip them even if one of
		// them throws.
		if (firstRun) {
			firstRun = false;
			final Context appContext = context.getApplicationContext();
			new SessionTracker(SdkHolder.INSTANCE, new DefaultConfig(), appContext);

			// Start the Mobile Ads initialization only once
			MobileAds.initialize(context);

			EventNameConsumer eventNameConsumer = new EventNameConsumer();
			SdkInitializer sdkInitializer = SdkInitializer.instance;
			// If the SDK was not set up earlier, this initializes it here with a false flag, then
			// logs the problem and reports it, so the rest of the setup still runs.
			if (!sdkInitializer.initialized) {
				Log.println(Log.ERROR, "AppBrain",
						"The AppBrain SDK was not automatically initialized. Please integrate the AppBrain SDK as detailed in the documentation.");
				sdkInitializer.initialize(context, false);
				ErrorReporter.report("AppBrain was not initialized yet in ensureInitialized()");
			}
			Screen.createdCallback = new ResultForwarder(eventNameConsumer);
			PrefsManager prefs = PrefsManager.instance;
			// The startup task and the feedback settings loader run in the background. The ads
			// time update waits until PrefsManager reports that it is initialized.
			prefs.runInBackground(new SdkStartupTask());
			prefs.runWhenInitialized(new AdsTimeUpdater());
			AnalyticsTracker.start();
			prefs.runInBackground(new FeedbackSettingsLoader());
		}
		Activity activity = UiUtils.findActivity(context);
		// AppBrain's own activities are left alone. Preference hosts are prepared when they resume
		// rather than now, and other activities are prepared right away.
		if (activity != null && !(activity instanceof AppBrainActivity)) {
			if (activity instanceof PreferenceHost) {
				((PreferenceHost) activity).addListener(new PreferenceHostListener(activity));
			} else {
				ActivityInitializer.prepare(activity);
			}
		}
	}

	/**
	 * Unregisters from UpdateCheck on pause and re-registers on resume; the listener list
	 * is changed only under UpdateCheck.lock.
	 */
	public static final class PreferenceHostListener extends UpgradeDialog.EmptyActivityCallbacks implements Runnable {

		/**
		 * This is the activity that is prepared on resume and whose UI thread runs the work that
		 * UpdateCheck triggers.
		 */
		public Activity activity;

		public PreferenceHostListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public final void onPause() {
			ReentrantLock lock = UpdateCheck.lock;
			lock.lock();
			try {
				UpdateCheck.listeners.remove(this);
			} finally {
				lock.unlock();
			}
		}

		@Override
		public final void onResume() {
			// The activity is prepared again on each resume, and the listener re-registers with
			// UpdateCheck to balance its removal in onPause.
			ActivityInitializer.prepare(activity);
			UpdateCheck.register(this);
		}

		@Override
		public final void run() {
			// Work triggered through UpdateCheck is moved onto the activity's UI thread.
			activity.runOnUiThread(new SwitchRunnable(this, 0));
		}
	}
}

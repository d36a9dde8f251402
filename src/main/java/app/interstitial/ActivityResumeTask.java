/*
 * Runs when an activity resumes: it records the activity with its owner, runs the legacy cleanup
 * and, unless told to skip, offers one interstitial filtered by the time elapsed since the stored
 * timestamp.
 */
package app.interstitial;

import android.app.Activity;

import app.core.PrefsStore;

public final class ActivityResumeTask implements Runnable {
	public final LegacyPrefsCleaner owner;
	public final Activity activity;
	public final boolean skipAd;

	public ActivityResumeTask(LegacyPrefsCleaner owner, Activity activity, boolean skipAd) {
		this.owner = owner;
		this.activity = activity;
		this.skipAd = skipAd;
	}

	@Override
	public final void run() {
		PrefsStore prefs = PrefsAccess.getPrefs();
		long elapsed = 0L;
		long timestamp = prefs.getLong("usrcmbtr_timestamp", 0L);
		// A stored value of 0 means no timestamp has been saved, so elapsed stays 0. For example,
		// a timestamp of 1000 read at a clock of 61000 gives 60000 ms.
		if (timestamp != 0L) {
			elapsed = System.currentTimeMillis() - timestamp;
		}
		owner.activities.add(activity);
		LegacyPrefsCleaner.clean();
		if (!skipAd) {
			InterstitialManager.InstanceHolder.INSTANCE.showAnyIfAccepts(activity, 1, new DurationFilter(elapsed));
		}
	}
}

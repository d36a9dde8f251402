/*
 * Runs the legacy preference cleanup for an activity's first creation and skips it when the
 * activity is being restored from saved state.
 */
package app.interstitial;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityCreatedTask implements Runnable {
	public final LegacyPrefsCleaner owner;
	public final Activity activity;
	public final Bundle savedState;

	public ActivityCreatedTask(LegacyPrefsCleaner owner, Activity activity, Bundle savedState) {
		this.owner = owner;
		this.activity = activity;
		this.savedState = savedState;
	}

	@Override
	public final void run() {
		if (savedState == null) {
			LegacyPrefsCleaner.clean();
		}
	}
}

/*
 * Binds the activity found from a context to the lazily created interstitial controller and asks
 * it to schedule a preload, doing both while holding the controller's lock so concurrent attaches
 * do not interleave.
 */
package ads.core;

import android.app.Activity;
import android.content.Context;

import app.core.Preconditions;
import app.core.UiUtils;
import app.interstitial.InterstitialController;

public final class AttachActivityTask implements Runnable {
	public final Context context;
	public final InterstitialBuilder builder;

	public AttachActivityTask(final InterstitialBuilder builder, final Context context) {
		this.builder = builder;
		this.context = context;
	}

	@Override
	public final void run() {
		final InterstitialController interstitialController = this.builder.controller.get();
		synchronized (interstitialController) {
			final Activity activity = UiUtils.findActivity(context);
			// This only warns; a different activity still replaces the stored one on the next
			// line.
			Preconditions.checkWarn("InterstitialBuilder used with multiple activities",
					interstitialController.activity == null || interstitialController.activity == activity);
			interstitialController.activity = activity;
			interstitialController.schedulePreload();
		}
	}
}

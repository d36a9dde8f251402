/*
 * Collects an interstitial ad configuration, with the id and listener setters writing into the
 * shared AdConfig, and creates the controller on demand from that configuration.
 */
package ads.core;

import android.util.Log;

import app.core.LazyValue;
import app.core.Preconditions;
import app.core.ValueProvider;
import app.interstitial.AdSettings;
import app.interstitial.InterstitialController;
import app.interstitial.InterstitialOptions;

/**
 * Holds the configuration of an interstitial ad and lazily creates its controller.
 */
public final class InterstitialBuilder {
	public final AdConfig config;
	public final LazyValue<InterstitialController> controller =
			new LazyValue<>(new ValueProvider<InterstitialController>() {
				@Override
				public final InterstitialController get() {
					// Reads the config, its listener and reusable when the provider runs, so the
					// controller gets whatever values are set at that moment.
					final AdConfig adConfig = config;
					return new InterstitialController(new InterstitialOptions(adConfig),
							AdSettings.create("intldint", 0, "intldsam"), adConfig.listener,
							InterstitialBuilder.this.reusable);
				}
			});
	/**
	 * Declared after controller; this works only because the provider reads it when invoked, not
	 * during initialisation.
	 */
	public volatile boolean reusable = true;

	public InterstitialBuilder(final AdConfig config) {
		this.config = config;
	}

	public final void setInterstitialAdId(final AdInfo adId) {
		// A null id is accepted and clears the stored id; a non-interstitial id is rejected,
		// leaving the previous id in place.
		if (adId != null && !adId.interstitial) {
			final String message = "Cannot set non-interstitial adId " + adId + " on InterstitialBuilder." +
					" AdId was not set.";
			Preconditions.warn(message);
			Log.println(Log.ERROR, "AppBrain", message);
			return;
		}
		this.config.adId = adId;
	}

	public final void setListener(final AdListener listener) {
		// A second call only logs an error; the new listener still replaces the old one.
		if (this.config.listener != null) {
			Log.println(Log.ERROR, "AppBrain", "You should only call either setListener() or setFinishOnExit() once");
		}
		this.config.listener = listener;
	}
}

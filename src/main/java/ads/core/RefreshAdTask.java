/*
 * Refreshes the owner's callback and ads when the ad-refresh feature is enabled; otherwise tells
 * the current callback, if any, that the ad was dismissed without a click.
 */
package ads.core;

import app.interstitial.PromoFeatures;

public final class RefreshAdTask implements Runnable {
	public final AdController owner;

	public RefreshAdTask(final AdController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (PromoFeatures.adRefresh.isEnabled()) {
			this.owner.refreshAdCallback();
			this.owner.adLoader.refreshAds();
		} else {
			final AdCallback callback = this.owner.requestFields.callback;
			if (callback != null) {
				callback.onDismissed(false);
			}
		}
	}
}

/*
 * Stores a banner ad id on the owner's request fields, replacing a non-banner id with null after a
 * warning and an error log.
 */
package ads.core;

import android.util.Log;

import app.core.Preconditions;
import app.interstitial.AdRequestInfo;

public final class SetBannerAdIdTask implements Runnable {
	public final AdController owner;
	public final AdInfo adId;

	public SetBannerAdIdTask(final AdController owner, final AdInfo adId) {
		this.owner = owner;
		this.adId = adId;
	}

	@Override
	public final void run() {
		AdInfo adId = this.adId;
		final AdRequestInfo.RequestFields requestFields = owner.requestFields;
		// A null id skips the banner check and clears the stored banner id.
		if (adId != null) {
			if (!adId.banner) {
				final String message = "Ad id '" + adId + "' is not a banner id. Using no ad id instead.";
				Preconditions.warn(message);
				Log.println(Log.ERROR, "AppBrain", message);
				adId = null;
			}
		}
		requestFields.bannerAdId = adId;
	}
}

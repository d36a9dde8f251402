/*
 * Opens a promotional screen from the delegate's activity, then logs the click. When PromoFeatures
 * reports itself enabled, the shared OfferWallOpener instance is used; otherwise a new
 * ActivityListener is built on every click.
 */
package com.appspot.swisscodemonkeys.imagepick;

import android.view.View;

import analytics.Analytics;

import ads.core.ActivityLifecycleListener;

import app.interstitial.ActivityListener;
import app.interstitial.OfferWallOpener;
import app.interstitial.PromoFeatures;

public final class MoreAppsClickListener implements View.OnClickListener {

	public final ImagePickerDelegate delegate;

	@Override
	public final void onClick(View v) {
		ImagePickerDelegate delegate = this.delegate;

		ActivityLifecycleListener listener = PromoFeatures.instance.isEnabled() ? OfferWallOpener.instance : new ActivityListener();
		listener.open(delegate.activity);

		Analytics.logEvent("pick_image", "button", "more_apps", 1L);
	}

	public MoreAppsClickListener(ImagePickerDelegate d) {
		this.delegate = d;
	}

}

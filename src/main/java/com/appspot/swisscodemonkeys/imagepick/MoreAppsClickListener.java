package com.appspot.swisscodemonkeys.imagepick;

import android.view.View;

import analytics.Analytics;

import app.interstitial.ActivityListener;
import app.interstitial.ActivityListener2;
import app.interstitial.PromoFeatures;

public final class MoreAppsClickListener implements View.OnClickListener {

	public final ImagePickerDelegate delegate;

	@Override
	public final void onClick(View v) {
		ImagePickerDelegate delegate = this.delegate;

		ActivityListener al = PromoFeatures.instance.isEnabled() ? ActivityListener2.instance : new ActivityListener();
		al.open(delegate.activity);

		Analytics.logEvent("pick_image", "button", "more_apps", 1L);
	}

	public MoreAppsClickListener(ImagePickerDelegate d) {
		this.delegate = d;
	}

}

/*
 * Opens a chooser over apps that can return content of any image type, with the result going to
 * the delegate's activity under the gallery request code, then logs the pick. Unlike the camera
 * listener, this one does not catch errors from starting the activity.
 */
package com.appspot.swisscodemonkeys.imagepick;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import analytics.Analytics;

public final  class GalleryClickListener implements View.OnClickListener {

	public final ImagePickerDelegate delegate;

	@Override
	public final void onClick(View v) {
		ImagePickerDelegate delegate = this.delegate;

		int galleryRequestCode = ImagePickerDelegate.galleryRequestCode;

		Activity activity = delegate.activity;
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");

		activity.startActivityForResult(Intent.createChooser(intent, "Get a Picture"), galleryRequestCode);

		Analytics.logEvent("pick_image", "button", "gallery", 1L);
	}

	public GalleryClickListener(ImagePickerDelegate d) {
		this.delegate = d;
	}

}

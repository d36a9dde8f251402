/*
 * Starts the system camera so that it saves its photo into a new file shared through this app's
 * FileProvider. The result comes back to the delegate's activity under the camera request code. A
 * failure while creating the file, building the URI or launching the intent is shown as a short
 * toast and does not propagate.
 */
package com.appspot.swisscodemonkeys.imagepick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import analytics.Analytics;

import media.CameraFiles;

import java.io.File;

public final class CameraClickListener implements View.OnClickListener {

	public final ImagePickerDelegate delegate;

	@Override
	public final void onClick(View v) {
		ImagePickerDelegate delegate = this.delegate;

		Analytics.logEvent("pick_image", "button", "camera", 1L);

		Activity activity = delegate.activity;
		int requestCode = ImagePickerDelegate.cameraRequestCode;

		try {
			// The authority must match the FileProvider declared for this package; otherwise
			// getUriForFile throws and the toast path runs.
			String authority = activity.getPackageName() + ".fileprovider";

			File file = CameraFiles.createImageFile(activity);
			Uri uri = FileProvider.getUriForFile(activity, authority, file);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// EXTRA_OUTPUT makes the camera app write the full image to this URI rather than
			// return only a thumbnail in the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			activity.startActivityForResult(intent, requestCode);

		} catch (Exception exception) {
			Toast.makeText(activity, "Error while opening camera", Toast.LENGTH_SHORT).show();
		}
	}

	public CameraClickListener(ImagePickerDelegate d) {
		this.delegate = d;
	}

}

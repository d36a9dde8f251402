/*
 * Opens the editor on the last image the user picked, which LastImageStore reads back from
 * preferences. When no usable record exists, the editor is still started, with a null data URI.
 * The click is logged only after the editor is launched.
 */
package com.appspot.swisscodemonkeys.imagepick;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zalnonex.photofx.EditorActivity;

import records.LastImageRecord;

import analytics.Analytics;

import home.PickerActivity;

public final class LastImageClickListener implements View.OnClickListener {

	public final ImagePickerDelegate delegate;

	@Override
	public final void onClick(View v) {
		ImagePickerDelegate delegate = this.delegate;

		LastImageRecord record = delegate.lastImageStore.loadLastImage();
		LastImageStore.PickedImage pickedImage;
		// A record whose uri string is null or empty counts as absent and gives a PickedImage with
		// both fields null, the same as having no record at all.
		if (record != null && !TextUtils.isEmpty(record.uri)) {
			Uri uri = Uri.parse(record.uri);
			// the stored image bytes are only read when their presence bit is set
			byte[] imageData = (record.bitField & 2) == 2 ? record.imageData.toByteArray() : null;
			pickedImage = new LastImageStore.PickedImage(uri, imageData);
		} else {
			pickedImage = new LastImageStore.PickedImage(null, null);
		}

		ImagePickerDelegate.ActivityHost host = delegate.host;
		Uri pickedImageUri = pickedImage.uri;

		// The cast holds because the delegate's constructor only accepts a
		// PickerActivity.EditorHost as its host. Its activity, not the delegate's, launches the
		// editor.
		PickerActivity.EditorHost editorHost = (PickerActivity.EditorHost) host;
		Intent intent = new Intent(editorHost.activity, EditorActivity.class);
		intent.setData(pickedImageUri);
		editorHost.activity.startActivity(intent);

		Analytics.logEvent("pick_image", "button", "last_image", 1L);
	}

	public LastImageClickListener(ImagePickerDelegate d) {
		this.delegate = d;
	}
}

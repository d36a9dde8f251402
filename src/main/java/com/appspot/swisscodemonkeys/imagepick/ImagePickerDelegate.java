/*
 * Holds what the pick-image click listeners share: the host activity, a store for the last picked
 * image, and an editor host that they cast back to its concrete type. The constructor requires the
 * activity to be a LifecycleOwner, because it casts the activity in order to register a
 * PickerLifecycleObserver.
 */
package com.appspot.swisscodemonkeys.imagepick;

import android.app.Activity;

import app.core.UiUtils;

import home.PickerActivity;

public final class ImagePickerDelegate {

	public static final int cameraRequestCode;
	public static final int galleryRequestCode;
	public static final int lastImageRequestCode;

	public final Activity activity;

	public final LastImageStore lastImageStore;

	public final ActivityHost host;

	public ImagePickerDelegate(Activity activity, PickerActivity.ImageStoreProvider imageStoreProvider, PickerActivity.EditorHost editorHost) {
		this.activity = activity;
		this.lastImageStore = new LastImageStore(activity, imageStoreProvider);
		this.host = editorHost;
		((androidx.lifecycle.LifecycleOwner) activity).getLifecycle().addObserver(new PickerLifecycleObserver());
	}

	static {
		// The listeners pass these codes to startActivityForResult, so the activity's result
		// handling must compare against these fields rather than fixed numbers.
		cameraRequestCode = UiUtils.nextSequence();

		galleryRequestCode = UiUtils.nextSequence();

		lastImageRequestCode = UiUtils.nextSequence();
	}

	public interface ActivityHost {
	}
}

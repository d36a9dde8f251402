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

	public ImagePickerDelegate(Activity activity, PickerActivity.ImageStoreProvider host, PickerActivity.EditorHost hostx) {
		this.activity = activity;
		this.lastImageStore = new LastImageStore(activity, host);
		this.host = hostx;
		((androidx.lifecycle.LifecycleOwner) activity).getLifecycle().addObserver(new ImagePickerDelegate$1());
	}

	static {
		int result = UiUtils.nextSequence();
		cameraRequestCode = result;

		int gresult = UiUtils.nextSequence();
		galleryRequestCode = gresult;

		int lresult = UiUtils.nextSequence();
		lastImageRequestCode = lresult;
	}

	public interface ActivityHost {
	}
}

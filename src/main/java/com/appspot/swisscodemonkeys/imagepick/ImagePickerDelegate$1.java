package com.appspot.swisscodemonkeys.imagepick;

import androidx.lifecycle.j_2;

import colorpicker.ActivityTracker;

class ImagePickerDelegate$1 implements androidx.lifecycle.c_2 {

	@Override
	public final void a() {
	}

	@Override
	public final void c() {
	}

	@Override
	public final void d(j_2 Owner) {
	}

	@Override
	public final void onDestroy() {
	}

	@Override
	public final void onPause() {
		ActivityTracker.observers.remove(null);
	}

	@Override
	public final void onResume() {
		ActivityTracker.observers.add(null);
	}

}

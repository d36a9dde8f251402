/*
 * Keeps this observer in ColorPickerDialog.observers exactly while its lifecycle owner is resumed;
 * the other callbacks do nothing.
 */
package com.appspot.swisscodemonkeys.imagepick;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import colorpicker.ColorPickerDialog;

class PickerLifecycleObserver implements DefaultLifecycleObserver {

	@Override
	public final void onCreate(LifecycleOwner owner) {
	}

	@Override
	public final void onStart(LifecycleOwner owner) {
	}

	@Override
	public final void onStop(LifecycleOwner owner) {
	}

	@Override
	public final void onDestroy(LifecycleOwner owner) {
	}

	@Override
	public final void onPause(LifecycleOwner owner) {
		// Pause always follows resume, so each add is matched by one removal.
		ColorPickerDialog.observers.remove(this);
	}

	@Override
	public final void onResume(LifecycleOwner owner) {
		ColorPickerDialog.observers.add(this);
	}

}

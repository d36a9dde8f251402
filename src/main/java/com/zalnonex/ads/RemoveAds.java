/*
 * A lifecycle observer for an activity that is both a BaseActivity and a PreferenceHost. Its
 * create, start, resume and pause callbacks do nothing.
 */
package com.zalnonex.ads;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.core.BaseActivity;

import app.core.PreferenceHost;

public class RemoveAds<T extends BaseActivity & PreferenceHost> implements DefaultLifecycleObserver {
	
	@Override
	public void onCreate(LifecycleOwner owner) {}
	
	@Override
	public void onStop(LifecycleOwner owner) {
		throw null;
	}
	
	@Override
	public void onStart(LifecycleOwner owner) {}
	
	@Override
	public void onDestroy(LifecycleOwner owner) {
		throw null;
	}
	
	@Override
	public void onPause(LifecycleOwner owner) {}
	
	@Override
	public void onResume(LifecycleOwner owner) {}
	
	
}

package com.zalnonex.ads;

import androidx.lifecycle.c_2;
import androidx.lifecycle.j_2;

import base.BaseActivity;

import app.core.PreferenceHost;

public class RemoveAds<T extends BaseActivity & PreferenceHost> implements c_2 {
	
	@Override
	public void a() {}
	
	@Override
	public void c() {
		throw null;
	}
	
	@Override
	public void d(j_2 j) {}
	
	@Override
	public void onDestroy() {
		throw null;
	}
	
	@Override
	public void onPause() {}
	
	@Override
	public void onResume() {}
	
	
}

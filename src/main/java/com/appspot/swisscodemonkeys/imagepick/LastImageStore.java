package com.appspot.swisscodemonkeys.imagepick;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;

import app.core.ValueConsumer;

import records.LastImageRecord;

import home.PickerActivity;

import com.google.protobuf.InvalidProtocolBufferException;

import proto.GeneratedMessageBuilder;

public final class LastImageStore {

	public final Activity activity;
	public final ValueConsumer<Bitmap> bitmapSource;

	public final LastImageRecord loadLastImage() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String defValue = null;

		String string = preferences.getString("lastImage", defValue);
		if (string == null) {
			return null;
		}

		try {
			byte[] decode = Base64.decode(string, 0);
			return GeneratedMessageBuilder.parseFrom(LastImageRecord.DEFAULT_INSTANCE, decode);
		} catch (IllegalArgumentException exception) {
			return null;
		} catch (InvalidProtocolBufferException exception) {
			return null;
		}
	}

	public LastImageStore(Activity activity, PickerActivity.ImageStoreProvider host) {
		this.activity = activity;
		this.bitmapSource = host;
	}

	public static final class PickedImage {
		public final Uri uri;

		public PickedImage(Uri uri, byte[] a) {
			this.uri = uri;
		}
	}
}

/*
 * Reads the last picked image from the default shared preferences, where it is stored under
 * "lastImage" as a Base64 string of a serialized LastImageRecord. It also keeps the image store
 * provider passed in, as a consumer of bitmaps.
 */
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
	public final ValueConsumer<Bitmap> bitmapReceiver;

	/**
	 * Returns null when the key is missing, when Base64.decode rejects the text with
	 * IllegalArgumentException, or when the bytes do not parse as a message. Callers therefore
	 * only have to handle a single "no last image" case.
	 */
	public final LastImageRecord loadLastImage() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String encoded = preferences.getString("lastImage", null);
		if (encoded == null) {
			return null;
		}

		try {
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			return GeneratedMessageBuilder.parseFrom(LastImageRecord.DEFAULT_INSTANCE, bytes);
		} catch (IllegalArgumentException exception) {
			return null;
		} catch (InvalidProtocolBufferException exception) {
			return null;
		}
	}

	public LastImageStore(Activity activity, PickerActivity.ImageStoreProvider imageStoreProvider) {
		this.activity = activity;
		this.bitmapReceiver = imageStoreProvider;
	}

	public static final class PickedImage {
		public final Uri uri;

		public PickedImage(Uri uri, byte[] imageData) {
			this.uri = uri;
		}
	}
}

/*
 * Sharpens a bitmap with an unsharp mask. sharpen reads the pixels, blurs them with two gaussPass
 * calls on the held MotionBlur, reads the original pixels again, and has sharpenPixels push each
 * colour channel away from its blurred value. Pooled int arrays are given back, and the result is
 * a new pooled ARGB bitmap, so the input bitmap is only read.
 */
package com.appspot.swisscodemonkeys.image.effects;

import android.graphics.Bitmap;

import app.bitmap.BitmapPool;

import java.io.Serializable;

/**
 *Class Sharpener
 */
public class Sharpener implements Serializable {
	public void sharpenPixels(float amount, float threshold, int[] dst, int[] src, int length) {
		// Unsharp mask: each colour channel moves away from its blurred value by amount times the
		// difference, where that difference exceeds the threshold. Alpha stays.
		for (int i = 0; i < length; i++) {
			int c = dst[i];
			int result = c & 0xFF000000;
			for (int shift = 0; shift < 24; shift += 8) {
				int v = (c >> shift) & 0xFF;
				int diff = v - ((src[i] >> shift) & 0xFF);
				// With threshold 0, any nonzero difference is sharpened; for example, channel 120
				// with blurred 100 and amount 0.5 becomes round(120 + 0.5 * 20) = 130.
				if (Math.abs(diff) > threshold) {
					v = Math.max(0, Math.min(255, Math.round(v + amount * diff)));
				}
				result |= v << shift;
			}
			dst[i] = result;
		}
	}
	
	public Sharpener() {
		blur = new MotionBlur(0, 0, 0);
	}
	
	public final Bitmap sharpen(Bitmap bitmap, float radius, float amount, float threshold) {
		BitmapPool bitmapPool = BitmapPool.getInstance();
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		int[] imagePixels = bitmapPool.obtainIntArray(imageWidth * imageHeight);
		int[] pixels = bitmapPool.obtainIntArray(imageWidth * imageHeight);
		bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		
		int[] kernel = blur.gaussKernel(radius);
		// The first pass writes the row-blurred image transposed into imagePixels; the second,
		// with the sizes swapped, blurs columns and leaves the full blur in pixels in normal row
		// order.
		blur.gaussPass(imageWidth, imageHeight, pixels, imagePixels, kernel);
		blur.gaussPass(imageHeight, imageWidth, imagePixels, pixels, kernel);
		
		// imagePixels held the intermediate blur, so the original pixels must be read into it
		// again before they become the sharpen target.
		bitmap.getPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		sharpenPixels(amount, threshold, imagePixels, pixels, imagePixels.length);
		
		bitmapPool.freeIntArray(pixels);
		
		bitmap = bitmapPool.obtainArgbBitmap(imageWidth, imageHeight);
		bitmap.setPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		bitmapPool.freeIntArray(imagePixels);
		
		return bitmap;
	}
	
	public MotionBlur blur;
}

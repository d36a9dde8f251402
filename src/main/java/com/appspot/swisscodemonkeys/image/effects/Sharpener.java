package com.appspot.swisscodemonkeys.image.effects;

import android.graphics.Bitmap;

import app.bitmap.BitmapPool;

import java.io.Serializable;

/**
 *Class Sharpener
 */
public class Sharpener implements Serializable {
	/**
	 * In sharpen, dst holds the original pixels and src holds the blurred ones. The output ends in
	 * dst.
	 */
	public native void sharpenNative(float amount, float treshold, int[] dst, int[] src, int length);
	
	public Sharpener() {
		// Zero motion. This instance only supplies the Gaussian helpers.
		blur = new MotionBlur(0, 0, 0);
	}
	
	/**
	 * Returns a new pooled bitmap. The input bitmap is left unchanged.
	 */
	public final Bitmap sharpen(Bitmap bitmap, float radius, float amount, float treshold) {
		BitmapPool bitmapPool = BitmapPool.getInstance();
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		int[] imagePixels = bitmapPool.obtainIntArray(imageWidth * imageHeight);
		int[] pixels = bitmapPool.obtainIntArray(imageWidth * imageHeight);
		bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		
		int[] kernel = blur.gaussKernel(radius);
		blur.gaussNative(imageWidth, imageHeight, pixels, imagePixels, kernel);
		blur.gaussNative(imageHeight, imageWidth, imagePixels, pixels, kernel);
		
		// Reload the original into imagePixels, now that the blurred copy sits in pixels.
		bitmap.getPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		sharpenNative(amount, treshold, imagePixels, pixels, imagePixels.length);
		
		bitmapPool.freeIntArray(pixels);
		
		bitmap = bitmapPool.obtainArgbBitmap(imageWidth, imageHeight);
		bitmap.setPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		bitmapPool.freeIntArray(imagePixels);
		
		return bitmap;
	}
	
	public MotionBlur blur;
}

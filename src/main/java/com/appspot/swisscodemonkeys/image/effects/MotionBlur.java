package com.appspot.swisscodemonkeys.image.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import app.bitmap.BitmapPool;

import java.io.Serializable;

/**
 *Class MotionBlur
 */
public class MotionBlur implements Serializable {
	/**
	 * Blurs each row of the width x height image in src with the 16.16 kernel from gaussKernel,
	 * and writes it transposed (height x width) to dst, so that a second call with the sizes swapped
	 * blurs the columns and restores the layout.
	 */
	public void gaussPass(int width, int height, int[] src, int[] dst, int[] kernel) {
		int half = kernel.length / 2;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			for (int x = 0; x < width; x++) {
				int a = 0x8000, r = 0x8000, g = 0x8000, b = 0x8000;
				for (int k = 0; k < kernel.length; k++) {
					int c = src[row + Math.max(0, Math.min(width - 1, x + k - half))];
					int weight = kernel[k];
					a += (c >>> 24) * weight;
					r += ((c >> 16) & 0xFF) * weight;
					g += ((c >> 8) & 0xFF) * weight;
					b += (c & 0xFF) * weight;
				}
				dst[x * height + y] = Math.min(255, a >>> 16) << 24 | Math.min(255, r >>> 16) << 16 | Math.min(255, g >>> 16) << 8 | Math.min(255, b >>> 16);
			}
		}
	}
	
	public MotionBlur(float distance, float spin, float fade) {
		this.distance = distance;
		this.angle = 0.0f;
		this.spin = spin;
		this.fade = fade;
	}
	
	public final Bitmap motionBlur(Bitmap bitmap, boolean recycleInput) {
		BitmapPool bitmapPool = BitmapPool.getInstance();
		
		// An immutable input cannot be drawn into, so work on a pooled copy and set recycleInput
		// so that the copy is given back to the pool. When the caller passes recycleInput as true,
		// the input bitmap itself is given back to the pool.
		if (!bitmap.isMutable()) {
			bitmap = bitmapPool.copyBitmap(bitmap);
			recycleInput = true;
		}
		
		final int imageWidth = bitmap.getWidth();
		final int imageHeight = bitmap.getHeight();
		
		// Pivot in pixels, and its distance from the top-left corner. For a 200x100 image at 0.5,
		// xc=100, yc=50 and rad≈111.8.
		float xc = scaleX * imageWidth;
		float yc = scaleY * imageHeight;
		float rad = (float)Math.sqrt(xc * xc + yc * yc);
		
		// Math.cos and Math.sin take radians. The sine is negated because bitmap y grows downward.
		float translateX = (float)(distance * Math.cos(angle));
		float translateY = (float)(distance * -Math.sin(angle));
		
		float zoom = fade;
		float spin = this.spin;
		
		// Number of doubling passes needed to cover the whole motion
		float length = distance + Math.abs(this.spin * rad) + this.fade * rad;
		// The number of passes is ceil(log2(length)). For example, length 10 gives power 16 and
		// passes 4. A length below 2 gives passes 0.
		int iter = (int)length;
		int power = 1, passes = 0;
		while (power < iter) {
			power *= 2;
			passes++;
		}
		// Per-pass steps start at 1/length of the total and double each pass. A zero length gives
		// NaN or infinity here, but passes is then 0 and these values are never used.
		translateX /= length;
		translateY /= length;
		zoom /= length;
		spin /= length;
		
		Bitmap current = bitmap;
		// Nothing to blur. Return a pooled copy and give back the source only if it is owned
		// (recycleInput).
		if (passes == 0) {
			bitmap = bitmapPool.copyBitmap(current);
			if (recycleInput) {
				bitmapPool.freeBitmap(current);
			}
			return bitmap;
		}
		
		bitmap = bitmapPool.obtainArgbBitmap(imageWidth, imageHeight);
		
		Bitmap tmp = null;
		Matrix m = new Matrix();
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setDither(false);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
            
		// Each pass blends the previous result with a transformed copy of itself
		for (int i = 0; i < passes; i++) {
			// First draw the previous result unchanged (SRC), then draw a transformed copy over it
			// at half alpha, so both layers weigh equally.
			paint.setShader(new BitmapShader(current, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			paint.setAlpha(0xFF);
                
			Canvas canvas = bitmapPool.getCanvas(bitmap);
			canvas.drawRect(0, 0, imageWidth, imageHeight, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			paint.setAlpha(0x80);
			          
			// Move the pivot to the origin, then zoom and rotate about it, then move it back.
			m.setTranslate(-xc + translateX, -yc + translateY);
			m.postScale(1.0f + zoom, 1.0f + zoom);
			if (this.spin != 0.0f) {
				m.postRotate(spin);
			}
			m.postTranslate(xc, yc);
        
			paint.getShader().setLocalMatrix(m);
			canvas.drawRect(0, 0, imageWidth, imageHeight, paint);
			
			// On the first pass the source has been consumed. Give it back only if it is owned,
			// then allocate the second buffer for ping-pong.
			if (tmp == null) {
				if (recycleInput) {
					bitmapPool.freeBitmap(current);
				}
				tmp = bitmapPool.obtainArgbBitmap(imageWidth, imageHeight);
			}
			
			// Swap so current holds the latest result and bitmap becomes the next draw target.
			current = bitmap;
			bitmap = tmp;
			tmp = current;
                
			// Each result already spans the previous offset, so doubling the step covers twice the
			// motion per pass.
			translateX *= 2;
			translateY *= 2;
			zoom *= 2;
			spin *= 2;
		}
		
		// After the last swap, bitmap is the spare buffer, and current holds the output.
		bitmapPool.freeBitmap(bitmap);
		
		return current;
	}
	
	/**
	 * Returns a new pooled bitmap. The input is neither modified nor given back to the pool.
	 */
	public final Bitmap gaussianBlur(Bitmap bitmap, float radius) {
		BitmapPool bitmapPool = BitmapPool.getInstance();
		final int imageWidth = bitmap.getWidth();
		final int imageHeight = bitmap.getHeight();
		final int[] imagePixels = bitmapPool.obtainIntArray(imageWidth * imageHeight);
		bitmap.getPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		
		int[] dst = bitmapPool.obtainIntArray(imageWidth * imageHeight);
		int[] kernel = gaussKernel(radius);
		// Two calls with the dimensions and buffers swapped. The result ends in imagePixels.
		gaussPass(imageWidth, imageHeight, imagePixels, dst, kernel);
		gaussPass(imageHeight, imageWidth, dst, imagePixels, kernel);
		
		bitmap = bitmapPool.obtainArgbBitmap(imageWidth, imageHeight);
		bitmap.setPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		
		bitmapPool.freeIntArray(imagePixels);
		bitmapPool.freeIntArray(dst);
		return bitmap;
	}
	
	public static int[] gaussKernel(float radius) {
		// Taps cover -ceil(radius)..ceil(radius), and taps with i² > radius² are zero. Radius 2.5
		// gives 7 taps with the outer two zero.
		int width = (int)Math.ceil(radius);
		int resultLen = width * 2 + 1;
		float[] result = new float[resultLen];
        
		float sqrRadius = radius * radius;
		float sigma = radius / 3;
		float twoSigmaSquared = 2 * sigma * sigma;
		// This constant divides every tap, so the normalisation below cancels it.
		float norm = (float)Math.sqrt((float)(sigma * (2 * Math.PI)));
		
		int index = 0;
		float sum = 0;
		for (int i = -width; i <= width; i++) {
			float sqrI = i * i;
			if (sqrI > sqrRadius) {
				result[index] = 0f;
			} else {
				result[index] = (float)Math.exp(-sqrI / twoSigmaSquared) / norm;
			}
			sum += result[index];
			index++;
		}
		
		// Weights now sum to 1, so the fixed-point taps sum to about 65536.
		for (int i = 0; i < result.length; i++) {
			result[i] /= sum;
		}
		
		// Convert to 16.16 fixed point
		int[] fixed = BitmapPool.getInstance().obtainIntArray(resultLen);
		for (int i = 0; i < resultLen; i++) {
			fixed[i] = (int)(result[i] * (1 << 16));
		}
		return fixed;
	}
	
	/* Pivot position relative to the image size */
	public float scaleX = 0.5f;
	public float scaleY = 0.5f;

	/* Motion settings */
	/* Length of the linear motion */
	public float distance;
	
	/* Translation motion angle */  
	public float angle;

	/* Degrees of rotation motion about pivot */
	public float spin;

	/* Relative size of the zoom motion */
	public float fade;
}

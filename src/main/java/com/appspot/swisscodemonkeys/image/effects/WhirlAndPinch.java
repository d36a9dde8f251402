/*
 * Remaps each pixel by sampling a source point chosen from its normalised distance to the centre;
 * pixels outside the radius are copied unchanged.
 */
package com.appspot.swisscodemonkeys.image.effects;

import android.graphics.Bitmap;

import app.bitmap.BitmapPool;

import java.io.Serializable;

/**
 * Whirls and pinches the area around the image centre. radius is in units of half the image
 * size, angle is the whirl in radians at the centre, and pinch from -1 to 1 draws the area in
 * (positive) or bulges it (negative).
 */
public final class WhirlAndPinch implements Serializable {
	public float angle;
	public float pinch;
	public float radius = 1;

	/**
	 * Returns a new pooled bitmap. With fisheye set, angle and pinch are ignored and the centre is
	 * magnified instead.
	 */
	public final Bitmap apply(Bitmap b, boolean fisheye) {
		BitmapPool bitmapPool = BitmapPool.getInstance();
		int w = b.getWidth(), h = b.getHeight();
		int[] src = bitmapPool.obtainIntArray(w * h);
		int[] dst = bitmapPool.obtainIntArray(w * h);
		b.getPixels(src, 0, w, 0, 0, w, h);
		float cx = w / 2f, cy = h / 2f;
		float rx = cx * radius, ry = cy * radius;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Normalised so the effect area is the ellipse d < 1, scaled separately on each
				// axis.
				float dx = (x - cx) / rx, dy = (y - cy) / ry;
				double d = Math.sqrt(dx * dx + dy * dy);
				int sx = x, sy = y;
				// At d = 0 a positive pinch would make the factor infinite, so the centre pixel is
				// copied as is.
				if (d < 1 && d > 0) {
					// The source point lies factor times as far out, turned by the whirl angle.
					double factor = fisheye ? d : Math.pow(Math.sin(Math.PI / 2 * d), -pinch);
					// With pinch 1 at d = 0.5 the factor is 1/sin(π/4), about 1.41; the whirl
					// fades as (1 - d)², full at the centre and 0 at the edge.
					double turn = fisheye ? 0 : angle * (1 - d) * (1 - d);
					double sin = Math.sin(turn), cos = Math.cos(turn);
					// Clamped and truncated, so sampling picks the nearest pixel and never leaves
					// the image.
					sx = (int) Math.max(0, Math.min(w - 1, cx + (dx * cos - dy * sin) * factor * rx));
					sy = (int) Math.max(0, Math.min(h - 1, cy + (dx * sin + dy * cos) * factor * ry));
				}
				dst[y * w + x] = src[sy * w + sx];
			}
		}
		Bitmap result = bitmapPool.obtainArgbBitmap(w, h);
		result.setPixels(dst, 0, w, 0, 0, w, h);
		bitmapPool.freeIntArray(src);
		bitmapPool.freeIntArray(dst);
		return result;
	}
}

/*
 * LayeredImage is a Drawable of fixed size that holds an ordered list of layers and paints them
 * first to last, so later layers cover earlier ones. draw paints onto a view's canvas, clipped to
 * the image area, with capture false; render paints into a pooled ARGB bitmap with capture true.
 * setAlpha and setColorFilter throw.
 */
package com.zalnonex.image.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.bitmap.BitmapPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An immutable-size image with zero or more layers.
 */
public final class LayeredImage extends Drawable {
	
	/**
	 * A layer drawn as part of a {@link LayeredImage}.
	 */
	public interface Layer {
		void drawLayer(Canvas canvas, int screenWidth, int screenHeight, boolean capture);
		RectF getBounds();
		boolean isVisible();
		void setPosition(float x, float y);
		float getX();
		float getY();
		void setRotation(float degrees);
		float getRotation();
		void setScale(float scale);
		float getScale();
		boolean isSelectable();
		int getId();
		String getName();
		float getHeight();
		float getWidth();
		boolean isDeletable();
	}

	public final int width, height;
	/**
	 * List order is paint order: index 0 is drawn first and the last element ends up on top.
	 */
	public final ArrayList<Layer> layers = new ArrayList<LayeredImage.Layer>();
	/**
	 * A read-only view backed by layers, so later adds and removes show through it.
	 */
	public final List<Layer> readonlyLayers = Collections.unmodifiableList(layers);
	
	public LayeredImage(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public final Bitmap render() {
		Bitmap b = BitmapPool.getInstance().obtainArgbBitmap(width, height);
		Canvas c = BitmapPool.getInstance().getCanvas(b);
		// Cleared to opaque black before any layer draws, so areas no layer covers come out black.
		b.eraseColor(0xFF000000);
		for (Layer l : layers) {
			l.drawLayer(c, width, height, true);
        }
		return b;
	}
	
	@Override
	public final int getIntrinsicHeight() {
		return height;
	}
	
	@Override
	public final int getIntrinsicWidth() {
		return width;
	}
	
	@Override
	public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	/** Returns the topmost layer with the given name, or null. */
	@SuppressWarnings("unchecked")
	public final <T extends Layer> T findLayer(String name) {
		Layer result = null;
		// Walks from the end so the topmost match wins: for names "a", "b", "a" it returns index
		// 2. A null name matches nothing and yields null.
		for (int i = layers.size(); --i >= 0;) {
			Layer l = layers.get(i);
			if (l.getName().equals(name)) {
				result = l;
				break;
			}
		}
		return (T) result;
	}
	
	@Override
	public final void draw(Canvas canvas) {
		// The save and restore pair keeps the clip from lasting past this draw.
		canvas.save();
		canvas.clipRect(0, 0, width, height);
		for (Layer l : layers) {
			l.drawLayer(canvas, width, height, false);
        }
		canvas.restore();
	}

	@Override
	public final void setAlpha(int alpha) {
		throw new IllegalStateException("Image does not support setAlpha()");
	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
		throw new IllegalStateException("Image does not support setColorFilter()");
	}
	
}

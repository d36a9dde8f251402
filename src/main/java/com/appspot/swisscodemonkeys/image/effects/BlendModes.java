/*
 * Applies one texture overlay to a bitmap: it decodes the drawable found by the effect's name and
 * shades a copy of the image with it as a repeating shader, scaled to the image unless tiled,
 * through the shared ImageEffects paint.
 */
package com.appspot.swisscodemonkeys.image.effects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader.TileMode;

import app.bitmap.BitmapPool;

/**
 * Lays the texture drawable named like the effect ("overlay_" + texture) over the image: mode 1
 * draws it over, 2 multiplies and 3 screens it. A tiled texture repeats at its own size, else it is
 * stretched over the image. A tinted overlay colours the texture with its colour parameter.
 */
public final class BlendModes extends ImageEffects.BaseEffect {
	public final int mode;
	public final boolean tiled;
	/**
	 * Null unless built by tintedOverlay, which also registers it as the effect's parameter.
	 */
	public EffectParam.ColorParam color;

	public BlendModes(String texture, int mode, boolean tiled) {
		super("overlay_" + texture);
		this.mode = mode;
		this.tiled = tiled;
	}

	public static BlendModes overlay(String texture, int mode, boolean tiled) {
		return new BlendModes(texture, mode, tiled);
	}

	public static BlendModes tintedOverlay(String texture, int mode, boolean tiled, int argb) {
		BlendModes overlay = new BlendModes(texture, mode, tiled);
		overlay.addParameter(overlay.color = new EffectParam.ColorParam(argb));
		return overlay;
	}

	@Override
	public final Bitmap process(Bitmap b) {
		Resources res = ImageEffects.appContext.getResources();
		Bitmap texture = BitmapFactory.decodeResource(res, res.getIdentifier(name, "drawable", ImageEffects.appContext.getPackageName()));
		// The input stays untouched; drawing goes onto a pooled copy, and that copy is returned.
		Bitmap result = BitmapPool.getInstance().copyBitmap(b);
		BitmapShader shader = new BitmapShader(texture, TileMode.REPEAT, TileMode.REPEAT);
		if (!tiled) {
			Matrix matrix = new Matrix();
			// Stretches one tile over the whole image: a 1000x500 image with a 250x250 texture
			// scales by 4 and 2.
			matrix.setScale((float) b.getWidth() / texture.getWidth(), (float) b.getHeight() / texture.getHeight());
			shader.setLocalMatrix(matrix);
		}
		Paint paint = ImageEffects.paint;
		// The paint is shared, so the shader, filter and mode left by earlier effects are cleared
		// first.
		ImageEffects.resetPaint(paint);
		paint.setShader(shader);
		if (color != null) {
			// Multiply textures are dark on white and screen textures light on black: the tint
			// colours the shape and leaves the neutral ground.
			paint.setColorFilter(new PorterDuffColorFilter(color.value, mode == 2 ? Mode.SCREEN : Mode.MULTIPLY));
		}
		// Mode 1 and any other value fall back to a null xfermode, the default source-over
		// drawing.
		paint.setXfermode(mode == 2 ? ImageEffects.multiplyMode : mode == 3 ? ImageEffects.screenMode : null);
		ImageEffects.createCanvas(result).drawPaint(paint);
		return result;
	}
}

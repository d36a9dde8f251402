/*
 * Applies every effect the three tabs offer to one synthetic image and checks its size, that it
 * changed, that the input is untouched and that it serializes. It then checks single effects
 * against simple rules at one sampled pixel.
 */
package com.appspot.swisscodemonkeys.image.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.effects.EffectsFragment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * J7: every effect the filter, effect and overlay tabs offer turns the input into its own pixels, with the
 * engine as the app start (PhotoFxApplication) sets it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsEngineTest {
	/**
	 * Pixel (x, y) is rgb(6x, 40 + y left of x = 20 or 200 + y from there on, 220 - 5y); pixel (5,
	 * 7) is (30, 47, 185).
	 */
	static Bitmap input() {
		// Colour ramps with a hard vertical edge at x = 20: asymmetric, so flips move pixels.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				b.setPixel(x, y, Color.rgb(x * 6, (x < 20 ? 40 : 200) + y, 220 - y * 5));
		return b;
	}

	/**
	 * Counts pixels that differ exactly; both bitmaps are read at a's size, so b must be at least
	 * that large.
	 */
	static int diff(Bitmap a, Bitmap b) {
		int n = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				n += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
		return n;
	}

	@Test
	public void everyOfferedEffectChangesPixels() throws Exception {
		ArrayList<ImageEffects.Effect> offered = new ArrayList<>();
		for (EffectsFragment.EffectList list : new EffectsFragment.EffectList[] { EffectsFragment.FILTERS, EffectsFragment.EFFECTS,
				EffectsFragment.OVERLAYS })
			offered.addAll(list.createEffects());
		// The three lists together must offer 55 effects.
		assertEquals(55, offered.size());
		for (ImageEffects.Effect effect : offered) {
			// Moved halfway to their maximum: some effects are the identity at their defaults.
			for (EffectParam<?> p : effect.getParameters())
				if (p instanceof EffectParam.FloatParam)
					((EffectParam.FloatParam) p).value = (((EffectParam.FloatParam) p).value + ((EffectParam.FloatParam) p).max) / 2;
			// A fresh input for each effect, so an effect that wrote into its input could not
			// affect the next one.
			Bitmap in = input();
			Bitmap out = effect.apply(in);
			assertEquals(effect.getName(), 40, out.getWidth());
			// More than 40 of the 1200 pixels must change, measured against a newly built input
			// rather than in.
			assertTrue(effect.getName(), diff(input(), out) > 40);
			// A zero count shows the effect left its input bitmap untouched.
			assertEquals("input kept: " + effect.getName(), 0, diff(input(), in));
			// Effects travel to the effect editor as Serializable intent extras.
			new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(effect);
		}
		assertTrue(ImageEffects.effectsByName.containsKey("sepia"));
	}

	@Test
	public void effectsFollowTheirRules() {
		Bitmap in = input();
		Bitmap mono = ImageEffects.monoEffect.create().apply(in);
		Bitmap negative = ImageEffects.negativeEffect.create().apply(in);
		Bitmap flipped = ImageEffects.flipHorizontalEffect.create().apply(in);
		Bitmap sepia = ImageEffects.sepiaEffect.create().apply(in);
		int c = in.getPixel(5, 7), m = mono.getPixel(5, 7), s = sepia.getPixel(5, 7);
		assertEquals(Color.red(m), Color.green(m));
		assertEquals(Color.green(m), Color.blue(m));
		assertTrue(Color.red(s) > Color.green(s) && Color.green(s) > Color.blue(s));
		// At (5, 7) the negative must be (225, 208, 70).
		assertEquals(Color.rgb(255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c)), negative.getPixel(5, 7));
		// A horizontal flip moves column 5 to 39 - 5 = 34.
		assertEquals(c, flipped.getPixel(34, 7));
		assertEquals("X-Ray", ImageEffects.getEffectName(RuntimeEnvironment.getApplication(), "xray"));
		assertEquals("Old Mono", ImageEffects.getEffectName(RuntimeEnvironment.getApplication(), "old mono"));
	}

	@Test
	public void ortonGlowsTheSameOnEachUse() {
		// The shared blur as a fresh start leaves it.
		ImageEffects.motionBlur.angle = 0;
		// Two fresh orton effects over the shared blur must match pixel for pixel, so the first
		// use must leave no state behind.
		Bitmap first = ImageEffects.ortonEffect.create().apply(input());
		assertEquals(0, diff(first, ImageEffects.ortonEffect.create().apply(input())));
	}

	@Test
	public void colorAccentKeepsTheChosenHueInColor() {
		Bitmap in = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		in.eraseColor(Color.CYAN);
		for (int y = 0; y < 2; y++)
			for (int x = 2; x < 4; x++)
				in.setPixel(x, y, Color.BLUE);
		// Hue 0 is the middle of the slider, 180 degrees: cyan.
		Bitmap out = ImageEffects.colorAccentEffect.create().apply(in);
		// Cyan pixels match the default hue and keep their colour exactly.
		assertEquals(Color.CYAN, out.getPixel(0, 0));
		int blue = out.getPixel(3, 0);
		// Blue pixels must lose most of their colour, with blue exceeding red by less than 64; the
		// hex string identifies the pixel on failure.
		assertTrue(Integer.toHexString(blue), Color.blue(blue) - Color.red(blue) < 64);
	}
}

/*
 * Checks the pixel rules behind the effects on small synthetic bitmaps, mostly built by grid, by
 * asserting exact or bounded channel values at chosen pixels.
 */
package com.appspot.swisscodemonkeys.image.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules under the effects: tone curves, index tables and the former native bodies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectRulesTest {
	/**
	 * Pixel (x, y) is rgb(10x, 10y, 99); for example (2, 1) is (20, 10, 99). Widths stay at 26 or
	 * below, so red never passes 255.
	 */
	static Bitmap grid(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b.setPixel(x, y, Color.rgb(x * 10, y * 10, 99));
		return b;
	}

	@Test
	public void toneCurvesAndIndexTables() {
		int[] identity = new ToneCurve().buildLookupTable();
		for (int i = 0; i < 256; i++)
			assertTrue(i + " -> " + identity[i], Math.abs(identity[i] - i) <= 1);
		// Red is 120 at x = 12 and 250 at x = 25; the first must stay above 110 and the second
		// must fall below 15.
		Bitmap solarized = ImageEffects.solarize(grid(26, 2));
		assertTrue(Color.red(solarized.getPixel(12, 0)) > 110);
		assertTrue(Color.red(solarized.getPixel(25, 0)) < 15);

		int[] invert = new int[256], zero = new int[256];
		for (int i = 0; i < 256; i++)
			invert[i] = 255 - i;
		Bitmap b = grid(3, 3);
		// The tables act on red, green and blue in argument order: pixel (2, 1) = (20, 10, 99)
		// becomes red 255 - 20 = 235, green 0 and blue identity[99].
		ImageEffects.applyIndexTables(b, invert, zero, identity);
		assertEquals(Color.argb(255, 235, 0, identity[99]), b.getPixel(2, 1));
	}

	@Test
	public void gaussianBlurSmoothsEdgesAndKeepsFlatAreas() {
		Bitmap b = Bitmap.createBitmap(24, 7, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLACK);
		for (int x = 12; x < 24; x++)
			for (int y = 0; y < 7; y++)
				b.setPixel(x, y, Color.WHITE);
		Bitmap out = new MotionBlur(0, 0, 0).gaussianBlur(b, 3);
		for (int y = 0; y < 7; y++) {
			// OR-ing in full alpha makes the check compare colour only.
			assertEquals(Color.BLACK, out.getPixel(0, y) | 0xFF000000);
			assertEquals(Color.WHITE, out.getPixel(23, y));
			int left = Color.red(out.getPixel(11, y)), right = Color.red(out.getPixel(12, y));
			// Columns 11 and 12 straddle the black-to-white edge; both must end strictly between 0
			// and 255, with the white side brighter.
			assertTrue(left + " " + right, 0 < left && left < right && right < 255);
		}
	}

	@Test
	public void sharpenMovesAwayFromBlurAboveThreshold() {
		int[] original = { Color.argb(200, 100, 100, 100), Color.rgb(100, 100, 100) };
		int[] blurred = { Color.rgb(95, 105, 100), Color.rgb(80, 130, 100) };
		// Pixel 0 differs from its blur by 5 per channel and stays as it was, alpha included;
		// pixel 1 differs by +20 and -30 in red and green, which doubled and added give 140 and
		// 40.
		new Sharpener().sharpenPixels(2, 10, original, blurred, 2);
		assertEquals(Color.argb(200, 100, 100, 100), original[0]);
		assertEquals(Color.rgb(140, 40, 100), original[1]);
	}

	@Test
	public void lightTunnelRepeatsTheCircleEdgeOutward() {
		Bitmap src = grid(9, 9), dst = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		ImageEffects.applyLightTunnel(src, dst, 2, 4, 4);
		// The assertions put the circle edge two pixels from (4, 4): (5, 4) lies inside and is
		// copied, (8, 4) takes the edge pixel (6, 4) on its row, and the corner (0, 0) takes (3,
		// 3).
		assertEquals(src.getPixel(5, 4), dst.getPixel(5, 4));
		assertEquals(src.getPixel(6, 4), dst.getPixel(8, 4));
		assertEquals(src.getPixel(3, 3), dst.getPixel(0, 0));
	}

	@Test
	public void fisheyeMagnifiesTheCentreOnly() {
		Bitmap src = grid(21, 21);
		Bitmap out = new WhirlAndPinch().apply(src, true);
		// The centre and the corner stay, while (15, 10), five pixels right of the centre, shows
		// source (12, 10), two pixels right of it.
		assertEquals(src.getPixel(10, 10), out.getPixel(10, 10));
		assertEquals(src.getPixel(0, 0), out.getPixel(0, 0));
		assertEquals(src.getPixel(12, 10), out.getPixel(15, 10));
	}

	@Test
	public void autoContrastStretchesToFullRange() {
		Bitmap b = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(64, 64, 64));
		for (int x = 0; x < 10; x++)
			b.setPixel(x, 1, Color.rgb(192, 192, 192));
		// Rows of grey 64 and grey 192 must be stretched to at most 2 and at least 253.
		Bitmap out = ImageEffects.autoContrastEffect.create().apply(b);
		assertTrue(Color.red(out.getPixel(3, 0)) <= 2);
		assertTrue(Color.red(out.getPixel(3, 1)) >= 253);
	}

	@Test
	public void overlaysMultiplyScreenAndTint() {
		Bitmap white = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), black = white.copy(Bitmap.Config.ARGB_8888, true);
		white.eraseColor(Color.WHITE);
		black.eraseColor(Color.BLACK);
		Bitmap film = BlendModes.overlay("filmstrip", 2, false).apply(white);
		assertEquals(Color.WHITE, film.getPixel(16, 2));
		// On white, filmstrip keeps the top row white and darkens the centre; on black, tv
		// lightens the centre; the hearts tint paints the centre red; and flowers leaves the
		// centre white.
		assertTrue(Color.red(film.getPixel(16, 16)) < 64);
		assertTrue(Color.red(BlendModes.overlay("tv", 3, true).apply(black).getPixel(16, 16)) > 128);
		assertEquals(Color.RED, BlendModes.tintedOverlay("hearts", 2, true, Color.RED).apply(white).getPixel(16, 16));
		assertEquals(Color.WHITE, BlendModes.overlay("flowers", 1, false).apply(white).getPixel(16, 16));
	}
}

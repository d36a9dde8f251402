/*
 * Pools the red, green and blue values of every pixel into one histogram and walks inward from
 * both ends until more than the clip count has been passed. The resulting low and high become a
 * contrast and brightness, and applying these maps low to 0 and high to full scale.
 */
package adjust;

import android.graphics.Bitmap;

/**
 * Measures the levels of an image: analyze sets adjustment to the contrast and brightness that
 * stretch the darkest and brightest channel values (ignoring the outer half percent) to 0 and 255.
 */
public final class AutoLevels {
	public final BrightnessContrast adjustment = new BrightnessContrast();

	public final void analyze(Bitmap b) {
		int w = b.getWidth(), h = b.getHeight();
		int[] pixels = new int[w * h];
		b.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] histogram = new int[256];
		for (int c : pixels) {
			histogram[(c >> 16) & 0xFF]++;
			histogram[(c >> 8) & 0xFF]++;
			histogram[c & 0xFF]++;
		}
		// This is 0.5 percent of the 3N channel samples. Example: a 100x100 image has 30000
		// samples, which gives a clip of 150.
		int clip = pixels.length * 3 / 200;
		int low = 0, high = 255;
		// low stops at the first bin where the running count from the dark end goes above clip,
		// and it never passes 255.
		for (int count = histogram[0]; low < 255 && count <= clip; count += histogram[++low]) {
		}
		// high stops at the first bin from the bright end where the running count goes above clip,
		// or when it reaches low.
		for (int count = histogram[255]; high > low && count <= clip; count += histogram[--high]) {
		}
		// The max keeps hi above lo, so the division never divides by zero. A one-colour image,
		// where low equals high, gets hi = lo + 1/255 and a contrast of 255.
		float lo = low / 255f, hi = Math.max(high, low + 1) / 255f;
		adjustment.contrast = 1 / (hi - lo);
		adjustment.brightness = adjustment.contrast * (0.5f - lo) - 0.5f;
	}
}

/*
 * Holds the two settings and appends them to a ColorMatrix as a per-channel scale plus an offset,
 * leaving alpha unchanged.
 */
package adjust;

import android.graphics.ColorMatrix;

/**
 * Contrast scales each colour channel about mid gray (1 leaves it), and brightness, from -1 to 1,
 * is added as a fraction of full scale.
 */
public final class BrightnessContrast {
	public float brightness;
	public float contrast = 1;

	public final void applyTo(ColorMatrix matrix) {
		// The (1-c)/2 term keeps mid gray fixed. Example: contrast 2 and brightness 0 give an
		// offset of -127.5, so 127.5 maps to 2*127.5-127.5 = 127.5.
		float offset = 255 * ((1 - contrast) / 2 + brightness);
		// postConcat applies this step after whatever the matrix already holds.
		matrix.postConcat(new ColorMatrix(new float[] { contrast, 0, 0, 0, offset, 0, contrast, 0, 0, offset, 0, 0, contrast, 0, offset,
				0, 0, 0, 1, 0, }));
	}
}

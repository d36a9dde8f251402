/*
 * Supplies a ShapeDrawable with a top-to-bottom linear gradient through the given colors, spread
 * evenly and clamped at the edges, rebuilt on every resize.
 */
package app.interstitial;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    public final int[] colors;

    public GradientShaderFactory(int[] colors) {
        this.colors = colors;
    }

    @Override
    public final Shader resize(int width, int height) {
        return new LinearGradient(0.0F, 0.0F, 0.0F, height, this.colors, null, Shader.TileMode.CLAMP);
    }
}

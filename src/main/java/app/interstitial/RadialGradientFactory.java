/*
 * Supplies a radial gradient shader whose shape follows the drawable's current size.
 */
package app.interstitial;

import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class RadialGradientFactory extends ShapeDrawable.ShaderFactory {
    public RadialGradientFactory() {
    }

    @Override
    public final Shader resize(int width, int height) {
        int cx = width / 2;
        int cy = height / 2;
        // Each colour is paired with the position at the same index, so both arrays must stay the
        // same length.
        int[] colors = new int[]{-1593835521, 1358954495, 687865855, 150994943, 16777215};
        float[] positions = new float[]{0.0F, 0.3F, 0.56F, 0.82F, 1.0F};
        // For 200 by 100 the centre is (100, 50) and the radius is 100; CLAMP keeps the last
        // colour beyond that radius.
        return new RadialGradient(
                cx,
                cy,
                width / 2.0F,
                colors,
                positions,
                Shader.TileMode.CLAMP);
    }
}

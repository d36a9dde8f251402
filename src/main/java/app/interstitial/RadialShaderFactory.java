package app.interstitial;

import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/**
 * ShaderFactory for a radial fade towards the edge.
 */
public final class RadialShaderFactory extends ShapeDrawable.ShaderFactory {

    public final int fadeRatio;

    public RadialShaderFactory(int fadeRatio) {
        this.fadeRatio = fadeRatio;
    }

    @Override
    public Shader resize(int w, int h) {
        // The radius comes from the width only. Example: w 200 and fadeRatio 20 give rad 100, so
        // the solid colour ends at stop 0.8.
        float rad = w / 2f;
        // Translucent black up to fadeRatio pixels from the edge, then fading out to transparent
        return new RadialGradient(w / 2, h / 2, rad,
                new int[]{0x90000000, 0x90000000, 0},
                new float[]{0f, 1f - (fadeRatio / rad), 1f}, Shader.TileMode.CLAMP);
    }
}

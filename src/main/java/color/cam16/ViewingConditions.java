/*
 * Computes one default set of CAM16 viewing-condition values when the class loads and exposes it
 * as DEFAULT. The static block multiplies the shared white point by the XYZ-to-CAM16-RGB matrix.
 * It then derives adapting luminance, the degree of adaptation, per-channel discount factors, the
 * luminance factor, the background ratio and the induction values, and finally the achromatic
 * response of the white. The constructor does no math, so other instances can be built from
 * precomputed numbers.
 */
package color.cam16;

import color.Cam16Constants;

public final class ViewingConditions {

    public static final ViewingConditions DEFAULT;

    public final float fl;

    public final float backgroundRatio;

    public final float achromaticWhite;

    public final float backgroundInduction;

    public final float surroundFactor;

    public final float flRoot;

    public final float z;

    public final float chromaticInductionFactor;

    public final float chromaticInduction;

    public final float[] rgbD;

    static {
        float[] whitePoint = Cam16Constants.WHITE_POINT;
        double backgroundY = Cam16Constants.backgroundLuminance();
        // Adapting luminance is a fixed fraction of the background luminance; both the degree of
        // adaptation and the luminance factor depend on it.
        float adaptingLuminance = (float) (backgroundY * 63.66197723675813 / 100.0);
        float[][] matrix = Cam16Constants.XYZ_TO_CAM16RGB;
        float whiteX = whitePoint[0];
        float[] row0 = matrix[0];
        // These steps take the dot product of each matrix row with the white point's X, Y and Z,
        // giving the white's red, green and blue channels.
        float red = row0[0] * whiteX;
        float whiteY = whitePoint[1];
        red = row0[1] * whiteY + red;
        float whiteZ = whitePoint[2];
        red = row0[2] * whiteZ + red;
        float[] row1 = matrix[1];
        float green = row1[0] * whiteX;
        green = row1[1] * whiteY + green;
        green = row1[2] * whiteZ + green;
        float[] row2 = matrix[2];
        float blue = whiteX * row2[0];
        blue = whiteY * row2[1] + blue;
        blue = whiteZ * row2[2] + blue;
        float surround;
        if (1.0F >= 0.9) {
            surround = 0.69F;
        } else {
            surround = 0.655F;
        }
        // A larger adapting luminance makes the exponential term smaller, which pushes the degree
        // toward 1; the clamp below keeps it in range either way.
        float degree = (1.0F - (float) Math.exp((-adaptingLuminance - 42.0F) / 92.0F) * 0.2777778F) * 1.0F;
        double degreeValue = degree;
        // Clamp the degree of adaptation to [0, 1]
        if (degreeValue > 1.0) {
            degree = 1.0F;
        } else if (degreeValue < 0.0) {
            degree = 0.0F;
        }

        // Per-channel discount: at degree 1 each factor is 100 divided by the white channel, and
        // at degree 0 it is 1, leaving the white unscaled; for example, a white red of 95 at
        // degree 1 gives 100/95 ≈ 1.053.
        float[] rgbD = new float[]{100.0F / red * degree + 1.0F - degree, 100.0F / green * degree + 1.0F - degree, 100.0F / blue * degree + 1.0F - degree};
        // k shrinks as adapting luminance grows, so luminanceFactor then leans on the cube-root
        // term; at adapting luminance 0, k is 1, k4F is 0 and luminanceFactor comes out 0.
        float k = 1.0F / (5.0F * adaptingLuminance + 1.0F);
        float k4 = k * k * k * k;
        float k4F = 1.0F - k4;
        float luminanceFactor = 0.1F * k4F * k4F * (float) Math.cbrt((double) adaptingLuminance * 5.0) + k4 * adaptingLuminance;
        // Background over white luminance; for example, a ratio of 0.2 gives z ≈ 1.927 and an
        // induction factor ≈ 1.000.
        float ratio = Cam16Constants.backgroundLuminance() / whitePoint[1];
        double ratioValue = ratio;
        float z = (float) Math.sqrt(ratioValue) + 1.48F;
        // The same value is passed for both backgroundInduction and chromaticInduction.
        float inductionFactor = 0.725F / (float) Math.pow(ratioValue, 0.2);
        float[] adapted = new float[3];
        // Each white channel is discounted, scaled by luminanceFactor, divided by 100 and
        // compressed with exponent 0.42 before the response step.
        double redAdapted = rgbD[0] * luminanceFactor * red;
        adapted[0] = (float) Math.pow(redAdapted / 100.0, 0.42);
        double greenAdapted = rgbD[1] * luminanceFactor * green;
        adapted[1] = (float) Math.pow(greenAdapted / 100.0, 0.42);
        double blueAdapted = rgbD[2] * luminanceFactor * blue;
        float blueFactor = (float) Math.pow(blueAdapted / 100.0, 0.42);
        adapted[2] = blueFactor;
        float redFactor = adapted[0];
        float greenFactor = adapted[1];
        // Each compressed value f becomes 400f/(f+27.13), a response that saturates toward 400 (f
        // = 1 gives about 14.22); red, green and blue are then weighted 2 : 1 : 0.05 and scaled by
        // the induction factor.
        float achromatic = (400.0F * blueFactor / (blueFactor + 27.13F) * 0.05F
                        + (redFactor * 400.0F / (redFactor + 27.13F) * 2.0F
                        + greenFactor * 400.0F / (greenFactor + 27.13F)))
                        * inductionFactor;

        // Arguments are positional: achromatic goes to achromaticWhite, surround to surroundFactor,
        // and luminanceFactor to fl. Its fourth root goes to flRoot, and z goes to z.
        DEFAULT = new ViewingConditions(ratio, achromatic, inductionFactor, inductionFactor, surround, 1.0F, rgbD, luminanceFactor, (float) Math.pow(luminanceFactor, 0.25), z);
    }

    /**
     * Stores every argument as given; the rgbD array is kept by reference.
     */
    public ViewingConditions(float backgroundRatio, float achromaticWhite, float backgroundInduction, float chromaticInduction, float surroundFactor, float chromaticInductionFactor, float[] rgbD, float fl, float flRoot, float z) {
        this.backgroundRatio = backgroundRatio;
        this.achromaticWhite = achromaticWhite;
        this.backgroundInduction = backgroundInduction;
        this.chromaticInduction = chromaticInduction;
        this.surroundFactor = surroundFactor;
        this.chromaticInductionFactor = chromaticInductionFactor;
        this.rgbD = rgbD;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }
}

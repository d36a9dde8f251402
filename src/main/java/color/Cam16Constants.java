/*
 * Constant tables read by index; the white point is in XYZ, scaled so that Y is 100.
 */
package color;

/** CAM16 constants: the D65 white point, the XYZ to CAM16 RGB matrix and the mid-gray background. */
public final class Cam16Constants {
    public static final float[] WHITE_POINT = {95.047f, 100.0f, 108.883f};

    public static final float[][] XYZ_TO_CAM16RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};

    /** Relative luminance Y of L* 50. */
    public static float backgroundLuminance() {
        // Inverse of the CIE L* formula above its linear range: (50 + 16) / 116, cubed and
        // multiplied by 100, gives about 18.42.
        float cube = (50f + 16f) / 116f;
        return 100f * cube * cube * cube;
    }
}

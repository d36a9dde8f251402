/*
 * Converts dp to rounded pixels with the system density: at density 1.5, dp(1) gives 2.
 */
package display;

import android.content.res.Resources;

public final class DisplayUtils {
  public static float density = Resources.getSystem().getDisplayMetrics().density;

  public static int dpToPx(float dp) {
    return Math.round(dp * density);
  }

  public static int dp(float dp) {
    return dpToPx(dp);
  }
}

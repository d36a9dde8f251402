/*
 * Holds a Loader for URI results and reads the JPEG quality preference that the save and cache
 * tasks use when compressing bitmaps.
 */
package app.image;

import android.app.Activity;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.appspot.swisscodemonkeys.effectsfree.R;

import app.core.Loader;
import app.core.Preconditions;

public final class ImageSaver {

  public final Loader<Uri> queue = new Loader<Uri>();

  public static int getImageQuality(Activity activity) {
    String qualityString = PreferenceManager.getDefaultSharedPreferences(activity)
        .getString(activity.getString(R.string.pref_key_quality), null);
    // A missing preference and a non-numeric value (which is logged) both fall back to 95. A
    // stored number is returned as it is, with no range check.
    if (qualityString != null) {
      try {
        return Integer.parseInt(qualityString);
      } catch (NumberFormatException e) {
        Preconditions.logError("getImageQuality", e);
      }
    }
    return 95;
  }
}

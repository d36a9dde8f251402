/*
 * Builds the camera's output path under the cache directory, in the folder a string resource
 * names, creating the folder first; the file name is fixed, so each capture replaces the last.
 */
package media;

import android.app.Activity;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.io.File;

/**
 * Where the camera writes its photo: one file in the cache folder that the FileProvider serves.
 */
public final class CameraFiles {
  public static int flags;

  public static File createImageFile(Activity activity) {
    File dir = new File(activity.getCacheDir(), activity.getString(R.string.fileprovider_image_folder));
    dir.mkdirs();
    return new File(dir, "camera.jpg");
  }
}

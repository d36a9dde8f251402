/*
 * Writes a bitmap as a JPEG into a fixed file inside a folder of the app cache directory, then
 * returns a content URI for that file from the FileProvider with the given authority. As a
 * Callable, call just forwards the three stored fields to the static helper, so the compression
 * and file writing happen on whatever thread runs the task.
 */
package app.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;


public final class CacheImageTask implements Callable<Uri> {
  public final Activity activity;
  public final Bitmap bitmap;
  public final String authority;

  public CacheImageTask(Activity activity, Bitmap bitmap, String authority) {
    this.activity = activity;
    this.bitmap = bitmap;
    this.authority = authority;
  }

  @Override
  public Uri call() throws IOException {
    return cacheImage(activity, bitmap, authority);
  }

  private static Uri cacheImage(Activity activity, Bitmap bitmap, String authority) throws IOException {
    File dir = new File(activity.getCacheDir(), activity.getString(R.string.fileprovider_image_folder));
    // The folder is created on demand. If mkdirs fails while the folder still does not exist, the
    // caller gets an IOException.
    if (!dir.exists() && !dir.mkdirs()) {
      throw new IOException("Couldn't create " + dir);
    }
    // Every call writes the same photo.jpg, so a later call replaces the file behind an earlier
    // URI.
    File imageFile = new File(dir, "photo.jpg");
    FileOutputStream stream = new FileOutputStream(imageFile);
    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    // Quality comes from the user preference, or 95 when it is unset or unparsable.
    int quality = ImageSaver.getImageQuality(activity);
    bitmap.compress(format, quality, stream);
    stream.close();
    return FileProvider.getUriForFile(activity, authority, imageFile);
  }
}

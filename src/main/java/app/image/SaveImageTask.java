/*
 * Saves a bitmap as a JPEG under the given file name through ImageFiles, asks the media scanner to
 * index it, and returns its URI. As a Callable it is meant to run off the main thread, which
 * saveImage checks before writing. Any failure, including a null output from createOutput, gives a
 * null URI instead of an exception.
 */
package app.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.concurrent.Callable;

import app.bitmap.ImageFiles;
import app.core.Preconditions;
import app.core.UiUtils;

public final class SaveImageTask implements Callable<Uri> {
  public final Activity activity;
  public final Bitmap bitmap;
  public final String fileName;

  public SaveImageTask(Activity activity, Bitmap bitmap, String fileName) {
    this.activity = activity;
    this.bitmap = bitmap;
    this.fileName = fileName;
  }

  @Override
  public Uri call() {
    return saveImage(activity, bitmap, fileName);
  }

  private static Uri saveImage(Activity activity, Bitmap bitmap, String fileName) {
    int quality = ImageSaver.getImageQuality(activity);

    // First check that we're not saving on the UI thread
    Preconditions.check("save image on UI thread", !UiUtils.isOnMainThread());

    // The format is always JPEG here, whatever extension the file name carries, and the quality
    // comes from the user preference.
    ImageFiles.ImageFormat imageFormat = ImageFiles.ImageFormat.JPEG;
    try {
      ImageFiles.ImageOutput output = ImageFiles.createOutput(activity, fileName, imageFormat);
      if (output != null) {
        bitmap.compress(imageFormat.compressFormat, quality, output.stream);
        output.stream.close();
        // The scan broadcast lets the new file show up for media apps.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, output.uri));
        return output.uri;
      }
    } catch (Exception e) {
      // Error while saving image
    }
    // Reached when createOutput returns null or any step throws. ShareImageCallback shows an error
    // toast for a null URI.
    return null;
  }
}

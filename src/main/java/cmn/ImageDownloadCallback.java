/*
 * Downloader callback for an image: it turns the downloaded bytes into a Bitmap and passes it,
 * with the url and hideOnError, on to ImageLoader.deliverResult.
 */
package cmn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.core.ImageLoader;
import app.core.ValueConsumer;

/** Decodes a downloaded image and hands it to the ImageLoader (null when it failed). */
public final class ImageDownloadCallback implements ValueConsumer<Downloader.Result> {
  public final ImageLoader loader;
  public final String url;
  public final boolean hideOnError;

  public ImageDownloadCallback(ImageLoader loader, String url, boolean hideOnError) {
    this.loader = loader;
    this.url = url;
    this.hideOnError = hideOnError;
  }

  @Override
  public void accept(Downloader.Result result) {
    // decodeByteArray returns null for bytes it cannot decode as an image, so a failed decode is
    // delivered the same way as a failed download.
    Bitmap bitmap = result.data == null ? null : BitmapFactory.decodeByteArray(result.data, 0, result.data.length);
    ImageLoader.deliverResult(loader, bitmap, url, hideOnError, true);
  }
}

/*
 * loadSampled decodes an image from an ImageSource in two passes: first only the bounds, then the
 * pixels at a power-of-two sample size. createOutput makes a folder in external storage and opens
 * a new file there, returning the stream with the file's Uri. ImageFormat lists the one supported
 * format with its extension and MIME type. The caller owns and closes the stream.
 */
package app.bitmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads images scaled down to a size, and opens the files that saved images go to.
 */
public final class ImageFiles {
  public static int flags;

  public enum ImageFormat {
    JPEG(Bitmap.CompressFormat.JPEG, ".jpg", "image/jpeg");

    public final Bitmap.CompressFormat compressFormat;
    public final String extension;
    public final String mimeType;

    ImageFormat(Bitmap.CompressFormat compressFormat, String extension, String mimeType) {
      this.compressFormat = compressFormat;
      this.extension = extension;
      this.mimeType = mimeType;
    }
  }

  public static final class ImageOutput {
    public final OutputStream stream;
    public final Uri uri;

    public ImageOutput(OutputStream stream, Uri uri) {
      this.stream = stream;
      this.uri = uri;
    }
  }

  /**
   * Opens fileName plus the format's extension in the storage folder, or returns null when the
   * folder can't be made.
   */
  public static ImageOutput createOutput(Activity activity, String fileName, ImageFormat format)
      throws IOException {
    // The folder name comes from a string resource.
    File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.storage_dir));
    // An existing folder skips mkdirs. When mkdirs fails, for example because a file with that
    // name already exists, the result is null.
    if (!dir.isDirectory() && !dir.mkdirs()) {
      return null;
    }
    File file = new File(dir, fileName + format.extension);
    // FileOutputStream replaces any file of the same name and throws an IOException when the file
    // cannot be opened.
    return new ImageOutput(new FileOutputStream(file), Uri.fromFile(file));
  }

  /**
   * Decodes the image with the largest power-of-two sampling that keeps both sides at least
   * maxSize (or the whole image when smaller); null when it can't be read.
   */
  public static Bitmap loadSampled(ImageSource source, int maxSize) {
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // In this pass only outWidth and outHeight are filled and no pixels are decoded.
      options.inJustDecodeBounds = true;
      decode(source, options);
      options.inJustDecodeBounds = false;
      options.inSampleSize = 1;
      // Example with 4000x3000 and maxSize 1000: at sample 1, halving gives 2000x1500, which
      // passes, so the sample becomes 2. At sample 2, halving gives 1000x750, and 750 fails, so
      // the image decodes at about 2000x1500.
      while (options.outWidth / (options.inSampleSize * 2) >= maxSize
          && options.outHeight / (options.inSampleSize * 2) >= maxSize) {
        options.inSampleSize *= 2;
      }
      return decode(source, options);
    } catch (IOException | OutOfMemoryError e) {
      return null;
    }
  }

  private static Bitmap decode(ImageSource source, BitmapFactory.Options options) throws IOException {
    // Each pass opens a new stream, because the first pass uses up its input.
    InputStream input = source.context.getContentResolver().openInputStream(source.uri);
    try {
      return BitmapFactory.decodeStream(input, null, options);
    } finally {
      // The finally block closes the stream even when decoding throws.
      input.close();
    }
  }
}

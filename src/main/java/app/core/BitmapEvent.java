/*
 * Wraps one bitmap, which may be null, in an immutable event; create is only a shorthand for the
 * constructor.
 */
package app.core;

import android.graphics.Bitmap;

/** A new image bitmap to publish; null stands for no image. */
public final class BitmapEvent {
  public final Bitmap bitmap;

  public BitmapEvent(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public static BitmapEvent create(Bitmap bitmap) {
    return new BitmapEvent(bitmap);
  }
}

/*
 * Receives the decoded bitmap, wraps it with BitmapEvent.create and publishes it to
 * LayerChangeNotifier's shared instance.
 */
package app.base;

import android.app.Activity;
import android.graphics.Bitmap;

import app.core.BitmapEvent;
import app.core.ValueConsumer;
import app.overlay.LayerChangeNotifier;

/** Makes the editor's loaded bitmap the current image (null: none). */
public final class EditorInitCallback implements ValueConsumer<Bitmap> {
  public final Activity activity;

  public EditorInitCallback(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void accept(Bitmap bitmap) {
    LayerChangeNotifier.instance.publish(BitmapEvent.create(bitmap));
  }
}

/*
 * Runs the activity's current effect over one full-size bitmap as a Callable, so whatever executes
 * it does the work, and turns an OutOfMemoryError into a null result.
 */
package j2;

import android.graphics.Bitmap;

import com.appspot.swisscodemonkeys.effects.view.ImageEffectActivity;

import java.util.concurrent.Callable;

/** Applies the activity's effect to the full-size bitmap; null when memory runs out. */
public final class ApplyBitmapTask implements Callable<Bitmap> {
  public final ImageEffectActivity activity;
  public final Bitmap bitmap;

  public ApplyBitmapTask(ImageEffectActivity activity, Bitmap bitmap) {
    this.activity = activity;
    this.bitmap = bitmap;
  }

  @Override
  public Bitmap call() {
    try {
      // The preview scaled the strength down with its size; the full-size bitmap takes all of it.
      activity.effect.setStrength(1);
      // setStrength changed the activity's own effect object, so later users of that effect see
      // strength 1 unless they set it again.
      return activity.effect.apply(bitmap);
    } catch (OutOfMemoryError e) {
      return null;
    }
  }
}

/*
 * Pairs a pooled bitmap with its canvas; recycle returns the bitmap to the pool and clears both
 * fields.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.bitmap.BitmapPool;

public final class BitmapHolder {

   public Bitmap bitmap;

   public Canvas canvas;

   public final void recycle() {
      if (bitmap != null) {
         BitmapPool.getInstance().freeBitmap(bitmap);
         bitmap = null;
         canvas = null;
      }
   }

}

/*
 * Bitmap layer whose colours come from a clamped shader over source, while bitmap holds a pooled
 * ALPHA_8 bitmap of the same size that the inherited drawContent draws through that shader paint.
 * setBitmap keeps the two in step: it rebuilds the shader, obtains the alpha bitmap on first use,
 * and on a size change draws the old one stretched into a new pooled bitmap. getBitmap returns
 * source rather than the alpha bitmap.
 */
package app.overlay;

import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import app.bitmap.BitmapPool;

public final class ShaderBitmapLayer extends BitmapLayer {

   public android.graphics.Bitmap source;

   public ShaderBitmapLayer(ShaderBitmapLayer other) {
      super(other);
      this.source = other.source;
      // The copy gets its own shader over the shared source, so changing one layer's paint does
      // not affect the other.
      if (source == null) {
         paint.setShader(null);
      } else {
         paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
      }
   }

   @Override
   public final void setBitmap(android.graphics.Bitmap bitmap) {
      this.source = bitmap;
      if (bitmap == null) {
         paint.setShader(null);
      } else {
         paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
      }
      if (bitmap == null) {
         this.bitmap = null;
      } else if (this.bitmap == null) {
         BitmapPool pool = BitmapPool.getInstance();
         synchronized (pool) {
            this.bitmap =
                  pool.obtainBitmap(
                        bitmap.getWidth(), bitmap.getHeight(), android.graphics.Bitmap.Config.ALPHA_8, false);
         }
      } else if (this.bitmap.getWidth() != bitmap.getWidth() || this.bitmap.getHeight() != bitmap.getHeight()) {
         BitmapPool pool = BitmapPool.getInstance();
         Rect oldBitmapRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
         Rect newBitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
         android.graphics.Bitmap newBitmap;
         synchronized (pool) {
            newBitmap =
                  pool.obtainBitmap(
                        newBitmapRect.width(), newBitmapRect.height(), android.graphics.Bitmap.Config.ALPHA_8, false);
         }

         Paint eraser = new Paint();
         eraser.setFilterBitmap(true);
         eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

         // SRC mode copies the old alpha values, stretched to the new size, instead of blending
         // them over whatever the pooled bitmap already holds.
         pool.getCanvas(newBitmap).drawBitmap(this.bitmap, oldBitmapRect, newBitmapRect, eraser);
         this.bitmap = newBitmap;
      }
   }

   @Override
   public final android.graphics.Bitmap getBitmap() {
      return source;
   }

   @Override
   public final BitmapLayer copy() {
      return new ShaderBitmapLayer(this);
   }

}

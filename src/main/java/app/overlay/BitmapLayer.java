/*
 * Draws one bitmap as a layer. Each drawContent call rebuilds the matrix: it scales the bitmap to
 * bitmapWidth by bitmapHeight, moves it to the layer position, then applies the layer scale and
 * rotation about its centre. It draws with the opacity as paint alpha and maps the bitmap
 * rectangle through the same matrix into bounds. getBounds therefore reflects only the most recent
 * draw. The copy constructor shares the source layer's bitmap reference and size.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zalnonex.image.layer.BaseLayer;

public class BitmapLayer extends BaseLayer {

   public final RectF bounds = new RectF();

   public final Paint paint = new Paint();

   public final Matrix matrix = new Matrix();

   public final BitmapHolder holder = new BitmapHolder();

   public Bitmap bitmap;

   public float bitmapWidth;

   public float bitmapHeight;

   /**
    * When true, bounds are taken before rotation is applied, so they enclose the unrotated image;
    * otherwise they enclose the rotated image.
    */
   public boolean fitBounds;

   public BitmapLayer(Bitmap bitmap) {
      super("bitmapLayer");
      paint.setFilterBitmap(true);
      this.bitmap = bitmap;
      this.bitmapWidth = bitmap.getWidth();
      this.bitmapHeight = bitmap.getHeight();
   }

   public BitmapLayer(BitmapLayer other) {
      super(other);
      paint.setFilterBitmap(true);
      this.bitmap = other.bitmap;
      this.bitmapWidth = other.bitmapWidth;
      this.bitmapHeight = other.bitmapHeight;
      this.fitBounds = other.fitBounds;
   }

   @Override
   public final float getWidth() {
      return bitmapWidth / 2;
   }

   @Override
   public final float getHeight() {
      return bitmapHeight / 2;
   }

   @Override
   public final RectF getBounds() {
      return bounds;
   }

   @Override
   public final void drawContent(Canvas targetCanvas, int viewportWidth, int viewportHeight, boolean normalizeScale) {
      matrix.reset();

      if (bitmap == null) {
         bounds.setEmpty();
         return;
      }

      // Scale the bitmap to the layer's size.
      matrix.postScale(bitmapWidth / bitmap.getWidth(), bitmapHeight / bitmap.getHeight());

      matrix.postTranslate(positionX, positionY);
      // Pivot for both scale and rotation, e.g. position (100, 50) with size 200 by 80 gives (200,
      // 90).
      float centerX = positionX + bitmapWidth / 2f;
      float centerY = positionY + bitmapHeight / 2f;
      matrix.postScale(scale, scale, centerX, centerY);
      if (fitBounds) {
         // bounds without the rotation
         bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
         matrix.mapRect(bounds);
      }
      matrix.postRotate(rotation, centerX, centerY);

      if (!fitBounds) {
         // bounds including the rotation
         bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
         matrix.mapRect(bounds);
      }

      paint.setAlpha(Math.min(Math.max(0, (int) (opacity * 255)), 255));

      holder.recycle();
      targetCanvas.drawBitmap(bitmap, matrix, paint);
   }

   public Bitmap getBitmap() {
      return bitmap;
   }

   public void setBitmap(Bitmap bitmap) {
      this.bitmap = bitmap;
   }

   public BitmapLayer copy() {
      return new BitmapLayer(this);
   }

}

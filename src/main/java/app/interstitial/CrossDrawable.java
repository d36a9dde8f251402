/*
 * Oval drawable that fills its shape as usual and then draws an X across it with a separate paint.
 */
package app.interstitial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

public final class CrossDrawable extends ShapeDrawable {

  public final Paint paint;

  public CrossDrawable(OvalShape ovalShape, Paint crossPaint) {
    super(ovalShape);
    this.paint = crossPaint;
  }

  public final void onDraw(Shape shape, Canvas canvas, Paint shapePaint) {
    // The oval is drawn first so that the cross lines stay on top of the fill.
    super.onDraw(shape, canvas, shapePaint);
    // Each end of a line sits 30% in from the edges, so a width of 100 gives left 30 and right 70,
    // and the cross covers the middle 40%.
    int left = (int) (shape.getWidth() * 0.3f);
    int right = ((int) shape.getWidth()) - left;
    int top = (int) (shape.getHeight() * 0.3f);
    int bottom = ((int) shape.getHeight()) - top;
    canvas.drawLine(left, top, right, bottom, this.paint);
    canvas.drawLine(left, bottom, right, top, this.paint);
  }
}

/*
 * Strokes a right-pointing chevron twice: once at its given position and once shifted right by the
 * current bounds width.
 */
package app.interstitial;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class ArrowDrawable extends Drawable {
  private final Paint strokePaint;
  private final Path arrowPath = new Path();
  private final Path shiftedPath = new Path();

  public ArrowDrawable(AdLayouts.TextAd textAd, int strokeWidth, int arrowX, int arrowSize, int centerY) {
    strokePaint = new Paint();
    strokePaint.setColor(textAd.palette.fillColor);
    strokePaint.setStrokeWidth(strokeWidth);
    strokePaint.setStrokeJoin(Paint.Join.MITER);
    strokePaint.setStyle(Paint.Style.STROKE);

    // The tip sits at (arrowX, centerY) and each arm runs back arrowSize pixels in x and y, so
    // arrowX 40, size 10 and centerY 50 give the points (30,40), (40,50) and (30,60).
    int arrowTopY = centerY - arrowSize;
    int arrowBottomY = centerY + arrowSize;
    arrowPath.moveTo(arrowX - arrowSize, arrowTopY);
    arrowPath.lineTo(arrowX, centerY);
    arrowPath.lineTo(arrowX - arrowSize, arrowBottomY);
  }

  @Override public void draw(Canvas canvas) {
    canvas.drawPath(arrowPath, strokePaint);
    // shiftedPath stays empty, and draws nothing, until the first bounds change.
    canvas.drawPath(shiftedPath, strokePaint);
  }

  @Override public void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    int width = bounds.width();
    // The shifted copy goes into shiftedPath and arrowPath stays unchanged, so repeated bounds
    // changes do not add up.
    arrowPath.offset(width, 0, shiftedPath);
  }

  /**
   * Alpha and color filters are ignored, so the stroke color comes only from the palette's fill
   * color.
   */
  @Override public void setAlpha(int alpha) {
  }

  @Override public void setColorFilter(ColorFilter cf) {
  }

  @Override public int getOpacity() {
    return PixelFormat.UNKNOWN;
  }
}

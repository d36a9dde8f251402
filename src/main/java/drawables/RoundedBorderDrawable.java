/*
 * Draws three rounded rectangles that share one corner radius of twice the stroke width: the fill
 * over the full bounds, the stroke inset by half its width so it stays inside, and, when shadow is
 * positive, the border around a box grown by the shadow from the stroke's box.
 */
package drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** An ad's box: filled, outlined, with an outer border line spread out by the shadow width. */
public final class RoundedBorderDrawable extends Drawable {
  public final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final int strokeWidth;
  public final float shadow;

  public RoundedBorderDrawable(int fillColor, int strokeColor, int borderColor, int strokeWidth, float shadow) {
    fill.setColor(fillColor);
    stroke.setColor(strokeColor);
    stroke.setStyle(Paint.Style.STROKE);
    stroke.setStrokeWidth(strokeWidth);
    border.setColor(borderColor);
    border.setStyle(Paint.Style.STROKE);
    // At least 1 pixel wide, even for a fractional shadow.
    border.setStrokeWidth(Math.max(1f, shadow));
    this.strokeWidth = strokeWidth;
    this.shadow = shadow;
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    RectF box = new RectF(bounds);
    float radius = strokeWidth * 2f;
    canvas.drawRoundRect(box, radius, radius, fill);
    box.inset(strokeWidth / 2f, strokeWidth / 2f);
    canvas.drawRoundRect(box, radius, radius, stroke);
    if (shadow > 0) {
      // With stroke 4 and shadow 3, the stroke box sits 2 in, so the border's box sits 1 outside
      // the bounds.
      box.inset(-shadow, -shadow);
      canvas.drawRoundRect(box, radius, radius, border);
    }
  }

  @Override
  public void setAlpha(int alpha) {
    // Alpha and the colour filter reach only the fill; stroke and border keep their own.
    fill.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    fill.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}

/*
 * Fills the bounds with the background paint, then covers the region below a half-ellipse with the
 * palette's tint color.
 */
package app.interstitial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import l8.BackgroundDrawable;

// Draws an arc-shaped area over the background.
public final class ArcBorderDrawable extends BackgroundDrawable {
  private final AdLayouts.Scale scale;
  private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Path arcPath;

  public ArcBorderDrawable(int bgColor, int arcColor, AdLayouts.TextAd textAd, AdLayouts.Scale scale) {
    super(bgColor, arcColor);
    this.scale = scale;
    arcPaint.setColor(textAd.palette.tintColor);
  }

  @Override public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);
    // The path is rebuilt on every setBounds, so draw needs bounds set first. The arc is the lower
    // half of an oval reaching 30 scaled units past each side, so bounds 0,0 to 300,300 make it
    // dip to y 200.
    arcPath = new Path();
    arcPath.moveTo(left, bottom);
    arcPath.arcTo(new RectF(left - scale.scaleFloat(30.0F), top - scale.scaleFloat(50.0F), right
        + scale.scaleFloat(30.0F), top + (bottom - top) * 2 / 3), 180, -180);
    arcPath.lineTo(right, bottom);
    arcPath.lineTo(left, bottom);
  }

  @Override public void draw(Canvas canvas) {
    canvas.drawPaint(backgroundPaint);
    canvas.drawPath(arcPath, arcPaint);
  }
}

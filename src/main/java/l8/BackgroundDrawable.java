/*
 * Abstract Drawable whose backgroundPaint carries a vertical gradient from topColor at the top of
 * the bounds to bottomColor at the bottom; subclasses draw with that paint and add their own
 * content.
 */
package l8;

import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** Fills its bounds top to bottom with a gradient between two colours; subclasses draw over it. */
public abstract class BackgroundDrawable extends Drawable {
  public final Paint backgroundPaint = new Paint();
  private final int topColor;
  private final int bottomColor;

  public BackgroundDrawable(int topColor, int bottomColor) {
    this.topColor = topColor;
    this.bottomColor = bottomColor;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    // The gradient's ends are absolute coordinates, so it is rebuilt on every bounds change; until
    // bounds are first set the paint has no shader, and CLAMP repeats the edge colours beyond
    // them.
    backgroundPaint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom, topColor, bottomColor, Shader.TileMode.CLAMP));
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
  }

  @Override
  public int getOpacity() {
    return PixelFormat.OPAQUE;
  }
}

/*
 * hsv is the only state: setColor and touches write it, and getColor and the bottom band read it.
 * The top three quarters of the height form the picking field, drawn as a hue strip under a white,
 * transparent and black overlay. The bottom quarter shows the current colour.
 */
package colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour by touch: across the field the hue, down it from white through the pure hue to
 * black. The band below shows the chosen colour.
 */
public class ColorView extends View {
  /**
   * Starts at hue 0 with full saturation and value, which is pure red.
   */
  public final float[] hsv = {0, 1, 1};
  public final Paint paint = new Paint();

  public ColorView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public int getColor() {
    return Color.HSVToColor(hsv);
  }

  public void setColor(int color) {
    Color.colorToHSV(color, hsv);
    invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    int w = getWidth();
    // Integer division, e.g. a view 401 px high gets a 300 px field and a 101 px band.
    int h = getHeight() * 3 / 4;
    // A new shader on every draw, spread over the current width; red at both ends makes the hue
    // wrap around.
    paint.setShader(new LinearGradient(0, 0, w, 0, new int[] {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
        Color.BLUE, Color.MAGENTA, Color.RED}, null, Shader.TileMode.CLAMP));
    canvas.drawRect(0, 0, w, h, paint);
    // Drawn over the hue strip: white at the top fades to transparent at mid height and then to
    // black at the bottom.
    paint.setShader(new LinearGradient(0, 0, 0, h, new int[] {Color.WHITE, Color.TRANSPARENT, Color.BLACK}, null,
        Shader.TileMode.CLAMP));
    canvas.drawRect(0, 0, w, h, paint);
    // The shader is cleared so the band is filled with the plain current colour.
    paint.setShader(null);
    paint.setColor(getColor());
    canvas.drawRect(0, h, w, getHeight(), paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Clamped to 0..1, so dragging outside the view pins the colour to an edge; a touch in the
    // band clamps y to 1, which gives black.
    float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
    float y = Math.max(0, Math.min(1, event.getY() / (getHeight() * 3 / 4f)));
    // Keeps hue inside [0, 360), the range HSVToColor takes; the right edge gives 359.9.
    hsv[0] = x * 359.9f;
    // Upper half: saturation rises as 2y at full value; lower half: full saturation with value
    // falling. E.g. y 0.25 gives s 0.5, v 1, and y 0.75 gives s 1, v 0.5, matching the drawn
    // overlay.
    hsv[1] = Math.min(1, 2 * y);
    hsv[2] = Math.min(1, 2 - 2 * y);
    invalidate();
    // Every touch action, down, move and up, is consumed and updates the colour.
    return true;
  }
}

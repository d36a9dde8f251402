/*
 * Builds ad backgrounds in code: a pressed-state list from a shape, and the rounded border box.
 */
package drawables;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;

/** Backgrounds of the ads built in code. */
public final class DrawableFactory {
  /** The shape, darkened while pressed. */
  public static StateListDrawable createStateList(ShapeDrawable shape) {
    ShapeDrawable pressed = new ShapeDrawable(shape.getShape());
    pressed.setShaderFactory(shape.getShaderFactory());
    // SRC_ATOP paints the filter colour only where the shape has pixels, so the area outside the
    // shape stays clear.
    pressed.setColorFilter(new PorterDuffColorFilter(0x40000000, PorterDuff.Mode.SRC_ATOP));
    StateListDrawable states = new StateListDrawable();
    // A StateListDrawable uses the first matching state, so the pressed entry must come before the
    // empty catch-all.
    states.addState(new int[] {android.R.attr.state_pressed}, pressed);
    states.addState(new int[0], shape);
    return states;
  }

  public static RoundedBorderDrawable createRoundedBorder(int fillColor, int strokeColor, int borderColor,
      int strokeWidth, float shadow) {
    return new RoundedBorderDrawable(fillColor, strokeColor, borderColor, strokeWidth, shadow);
  }
}

/*
 * Draws one Drawable through an image-to-screen matrix, fits it into the padded area, and can
 * animate matrix changes. fitImage works out a fitted or clamped matrix, then either applies it at
 * once or starts a MatrixAnimation that steps the matrix each frame. Each change goes through
 * markMatrixDirty, which invalidates the cached inverse that getScreenToImageMatrix recomputes
 * lazily when touches need image coordinates. Touches cancel any running animation and pass
 * single-finger events to a SingleTouchHandler in image coordinates.
 */
package app.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import java.util.Arrays;

public class ZoomImageView extends View {
  public Drawable drawable;
  public final Matrix imageToScreenMatrix = new Matrix();
  /**
   * Cached inverse of imageToScreenMatrix, valid only while matrixDirty is false.
   */
  public final Matrix screenToImageMatrix = new Matrix();
  /**
   * The running animation. Replacing or clearing this makes the old one stop on its next frame.
   */
  public MatrixAnimation animation;
  public boolean matrixDirty;
  /**
   * Cleared at the start of every fitImage call.
   */
  public boolean layoutPending;
  public SingleTouchHandler singleTouchHandler;
  public boolean allowMoving = true;
  /**
   * Last touch position in view coordinates.
   */
  public float screenTouchX;
  public float screenTouchY;

  /** Gets the one-finger touches, at their image coordinates. */
  public interface SingleTouchHandler {
    void onSingleTouch(int action, float x, float y);
  }

  /**
   * Shared overshoot curve, so animated changes slightly pass their target before settling.
   */
  public static final OvershootInterpolator INTERPOLATOR = new OvershootInterpolator();

  /**
   * Interpolates all nine matrix values from start to end over 400 ms, reposting itself about
   * every 16 ms until finished.
   */
  public final class MatrixAnimation implements Runnable {
    public final float[] startValues;
    public final float[] endValues;
    public final float[] currentValues = new float[9];
    public long startTime;

    public MatrixAnimation(float[] startValues, float[] endValues) {
      this.startValues = startValues;
      this.endValues = endValues;
    }

    private static final int ANIMATION_DURATION = 400;
    private static final int START_DELAY = 40;

    @Override
    public void run() {
      // Removing itself first avoids a second queued run of the same instance.
      removeCallbacks(this);
      if (this != animation) {
        // An onTouchEvent was handled, end the animation.
        return;
      }

      // Once the duration has passed, it snaps to the exact end values and clears itself.
      if (SystemClock.elapsedRealtime() >= startTime + ANIMATION_DURATION) {
        imageToScreenMatrix.setValues(endValues);
        markMatrixDirty();
        animation = null;
        return;
      }

      // t runs from 0 to 1 over the duration but exceeds 1 partway because of the overshoot. For
      // example, a scale going from 1 to 2 briefly rises above 2.
      float t = INTERPOLATOR.getInterpolation((SystemClock.elapsedRealtime() - startTime) / (float) ANIMATION_DURATION);
      for (int i = 0; i < 9; i++) {
        currentValues[i] = startValues[i] + (endValues[i] - startValues[i]) * t;
      }
      imageToScreenMatrix.setValues(currentValues);
      markMatrixDirty();
      postDelayed(this, 16);
    }
  }

  public ZoomImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, 0);
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    layoutPending = true;
    fitImage(true, false);
    if (layoutPending) {
      fitImage(false, false);
    }
  }

  /**
   * With allowShrink, the image is scaled to fit entirely and centered. Without it, the current
   * scale is kept but clamped between the fit scale and eight times the fill scale. The
   * translation is clamped so no gap shows on an axis where the image is larger than the area.
   */
  public final void fitImage(boolean allowShrink, boolean animate) {
    layoutPending = false;
    if (drawable == null ||
        drawable.getIntrinsicWidth() == 0 ||
        drawable.getIntrinsicHeight() == 0 ||
        getWidth() == 0 ||
        getHeight() == 0) {
      // Without a sized drawable or a laid-out view there is nothing to fit, so the matrix returns
      // to identity.
      imageToScreenMatrix.reset();
      markMatrixDirty();
      return;
    }

    float[] startValues = new float[9];
    imageToScreenMatrix.getValues(startValues);

    final int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    final int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
    // minScale is the fit scale. A 2000x1000 image in a 1000x1000 area gives min(0.5, 1.0) = 0.5.
    float minScale = Math.min(
        availableWidth / (float) drawable.getIntrinsicWidth(),
        availableHeight / (float) drawable.getIntrinsicHeight());
    float[] newValues = new float[9];
    imageToScreenMatrix.getValues(newValues);
    if (!allowShrink) {
      float currentScale = (newValues[Matrix.MSCALE_X] + newValues[Matrix.MSCALE_Y]) / 2;
      // The cap is eight times the fill scale. For the same image that is max(0.5, 1.0) * 8 = 8.
      float maxScale = Math.max(
          availableWidth / (float) drawable.getIntrinsicWidth(),
          availableHeight / (float) drawable.getIntrinsicHeight()) * 8;
      if (currentScale < minScale) {
        currentScale = minScale;
      } else if (currentScale > maxScale) {
        final float centerX = getPaddingLeft() + availableWidth / 2f;
        final float centerY = getPaddingTop() + availableHeight / 2f;
        // Zooms out to maxScale about the area center by moving the translation toward the center
        // by 1 - max/current. For example, current 16 and max 8 move it halfway, which keeps the
        // center point fixed.
        newValues[Matrix.MTRANS_X] += (centerX - newValues[Matrix.MTRANS_X]) * (1f - maxScale / currentScale);
        newValues[Matrix.MTRANS_Y] += (centerY - newValues[Matrix.MTRANS_Y]) * (1f - maxScale / currentScale);
        currentScale = maxScale;
      }
      // From here on, minScale holds the chosen scale for both axes.
      minScale = currentScale;
    }
    newValues[Matrix.MSCALE_X] = minScale;
    newValues[Matrix.MSCALE_Y] = minScale;

    float width = drawable.getIntrinsicWidth() * minScale;
    float height = drawable.getIntrinsicHeight() * minScale;
    // An image no wider than the area is centered horizontally. For example, 2000 * 0.5 = 1000 in
    // a 1000-wide area gives a translation equal to the left padding.
    if (minScale <= availableWidth / (float) drawable.getIntrinsicWidth()) {
      newValues[Matrix.MTRANS_X] = (availableWidth - width) / 2 + getPaddingLeft();
    } else {
      // Otherwise the translation stays between maxPos and the left padding, so the image edges
      // never move inside the area.
      float maxPos = getWidth() - getPaddingRight() - width;
      if (newValues[Matrix.MTRANS_X] > getPaddingLeft()) {
        newValues[Matrix.MTRANS_X] = getPaddingLeft();
      } else if (newValues[Matrix.MTRANS_X] < maxPos) {
        newValues[Matrix.MTRANS_X] = maxPos;
      }
    }

    if (minScale <= availableHeight / (float) drawable.getIntrinsicHeight()) {
      newValues[Matrix.MTRANS_Y] = (availableHeight - height) / 2 + getPaddingTop();
    } else {
      float maxPos = getHeight() - getPaddingBottom() - height;
      if (newValues[Matrix.MTRANS_Y] > getPaddingTop()) {
        newValues[Matrix.MTRANS_Y] = getPaddingTop();
      } else if (newValues[Matrix.MTRANS_Y] < maxPos) {
        newValues[Matrix.MTRANS_Y] = maxPos;
      }
    }

    // Identical values need no animation, only a redraw.
    if (Arrays.equals(startValues, newValues)) {
      invalidate();
    } else if (animate) {
      animation = new MatrixAnimation(startValues, newValues);
      // startTime is the moment the first frame is due, so interpolation begins near 0 after
      // START_DELAY.
      animation.startTime = SystemClock.elapsedRealtime() + MatrixAnimation.START_DELAY;
      postDelayed(animation, MatrixAnimation.START_DELAY);
    } else {
      imageToScreenMatrix.setValues(newValues);
      markMatrixDirty();
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (drawable != null) {
      // Clips to the padded area, applies the matrix, then draws the drawable at its intrinsic
      // size from the origin, so the matrix alone decides placement and zoom.
      canvas.save();
      canvas.clipRect(getPaddingLeft(), getPaddingTop(),
          getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
      canvas.concat(imageToScreenMatrix);
      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      drawable.draw(canvas);
      canvas.restore();
    }
  }

  /**
   * Must follow every change to imageToScreenMatrix, or touch mapping would use a stale inverse.
   */
  public final void markMatrixDirty() {
    matrixDirty = true;
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Any touch cancels a running animation.
    animation = null;
    screenTouchX = event.getX();
    screenTouchY = event.getY();
    // Only single-pointer events are forwarded, mapped from view to image coordinates through the
    // cached inverse.
    if (singleTouchHandler != null && event.getPointerCount() == 1) {
      float[] point = {screenTouchX, screenTouchY};
      getScreenToImageMatrix().mapPoints(point);
      singleTouchHandler.onSingleTouch(event.getActionMasked(), point[0], point[1]);
    }
    // Returning true keeps the rest of the gesture coming to this view.
    return true;
  }

  public void setDrawable(final Drawable drawable) {
    // A refit happens only when either drawable is null or the intrinsic size changes. A same-size
    // replacement keeps the current zoom and position.
    boolean sizeChanged = drawable == null || this.drawable == null
        || drawable.getIntrinsicWidth() != this.drawable.getIntrinsicWidth()
        || drawable.getIntrinsicHeight() != this.drawable.getIntrinsicHeight();
    this.drawable = drawable;
    if (sizeChanged) {
      layoutPending = true;
      fitImage(true, false);
      if (layoutPending) {
        fitImage(false, false);
      }
    } else {
      invalidate();
    }
  }

  public void setSingleTouchHandler(SingleTouchHandler handler) {
    singleTouchHandler = handler;
  }

  public void setAllowMoving(boolean allowMoving) {
    this.allowMoving = allowMoving;
  }

  public float getScreenTouchX() {
    return screenTouchX;
  }

  public float getScreenTouchY() {
    return screenTouchY;
  }

  public Drawable getDrawable() {
    return drawable;
  }

  public Matrix getImageToScreenMatrix() {
    return imageToScreenMatrix;
  }

  public Matrix getScreenToImageMatrix() {
    // The inverse is recomputed only when marked dirty, so repeated touch mapping between matrix
    // changes reuses it.
    if (matrixDirty) {
      imageToScreenMatrix.invert(screenToImageMatrix);
      matrixDirty = false;
    }
    return screenToImageMatrix;
  }
}

/*
 * Draws the crop frame over the zoomable image by mapping it to screen coordinates, and edits it
 * from touches mapped back into image coordinates. setImage must supply a bitmap before any touch
 * or getCroppedBitmap call, because both read its size or pixels.
 */
package com.zalnonex.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.image.ZoomImageView;

import com.zalnonex.image.layer.LayeredImage;

/**
 * Shows the image with a crop frame, in image coordinates. A drag moves the frame corner nearest
 * to where it began.
 */
public class CropImageView extends ZoomImageView {
  public final RectF crop = new RectF();
  public final Paint paint = new Paint();
  public Bitmap bitmap;
  /** The corner being dragged: bit 1 right, bit 2 bottom. */
  public int corner;

  public CropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(3);
    paint.setColor(Color.WHITE);
  }

  /** The frame starts a tenth of the size inside each edge. */
  public void setImage(LayeredImage image, Bitmap bitmap) {
    this.bitmap = bitmap;
    if (bitmap != null) {
      crop.set(bitmap.getWidth() * 0.1f, bitmap.getHeight() * 0.1f, bitmap.getWidth() * 0.9f, bitmap.getHeight() * 0.9f);
    }
    setDrawable(image);
  }

  public Bitmap getCroppedBitmap() {
    Rect rect = new Rect();
    crop.round(rect);
    // Rounding keeps the frame's one-pixel minimum, so the width and height are at least 1.
    return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Works on a copy, so crop itself stays in image coordinates.
    RectF frame = new RectF(crop);
    getImageToScreenMatrix().mapRect(frame);
    canvas.drawRect(frame, paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float[] point = {event.getX(), event.getY()};
    getScreenToImageMatrix().mapPoints(point);
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      // Picks the touch's quadrant relative to the frame centre: with the frame at 10..90 both
      // ways, a touch at (70, 20) gives 1, the top-right corner.
      corner = (point[0] > crop.centerX() ? 1 : 0) | (point[1] > crop.centerY() ? 2 : 0);
    }
    // Runs for the down event too, so the chosen corner jumps to the finger at once; the point is
    // clamped to the bitmap.
    float x = Math.max(0, Math.min(bitmap.getWidth(), point[0]));
    float y = Math.max(0, Math.min(bitmap.getHeight(), point[1]));
    // The frame keeps at least one pixel each way.
    if ((corner & 1) == 0) {
      crop.left = Math.min(x, crop.right - 1);
    } else {
      crop.right = Math.max(x, crop.left + 1);
    }
    if ((corner & 2) == 0) {
      crop.top = Math.min(y, crop.bottom - 1);
    } else {
      crop.bottom = Math.max(y, crop.top + 1);
    }
    invalidate();
    // Every event is consumed, and the parent's touch handling is never called.
    return true;
  }
}

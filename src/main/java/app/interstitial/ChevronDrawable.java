/*
 * Draws a stroked chevron twice with one anti-aliased paint in the palette's fill color: once at
 * the coordinates built in the constructor, and once shifted down by the bounds height plus
 * verticalOffset. The constructor builds the base path once. offsetPath stays empty until
 * onBoundsChange runs, so the second copy appears only after bounds are set.
 */
package app.interstitial;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class ChevronDrawable extends Drawable {

    private final Path arrowPath = new Path();
    private final Path offsetPath = new Path();
    private final int verticalOffset;
    private final Paint paint = new Paint();

    public ChevronDrawable(AdLayouts.ColorPalette colorPalette, int strokeWidth, int armHeight, int tipX, int tipY, int rightX, int verticalOffset) {
        this.verticalOffset = verticalOffset;
        paint.setColor(colorPalette.fillColor);
        // The stroke width is also how far the arms reach past their outer ends.
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Two arms: from (-strokeWidth, -armHeight) down to (tipX, tipY), then up to (rightX +
        // strokeWidth, -armHeight).
        arrowPath.moveTo(-strokeWidth, -armHeight);
        arrowPath.lineTo(tipX, tipY);
        arrowPath.lineTo(rightX + strokeWidth, -armHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(arrowPath, paint);
        canvas.drawPath(offsetPath, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // offset writes the shifted copy into offsetPath and leaves arrowPath unchanged, so
        // repeated bounds changes never add up; e.g. a height of 40 and a verticalOffset of -10
        // move the copy down 30 pixels.
        arrowPath.offset(0, bounds.height() + verticalOffset, offsetPath);
    }
}

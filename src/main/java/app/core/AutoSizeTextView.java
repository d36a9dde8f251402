/*
 * Shrinks the text size so the text fits the width and height offered at measure time. It never
 * goes above the base size, which is the size last set through setTextSize. onMeasure
 * binary-searches between 8dp and that base size, using overflows to test each candidate. The
 * chosen size is cached per width and text, so repeated measure passes skip the search.
 * setMaxLines and the two-argument setTextSize clear that cache by resetting lastWidth.
 */
package app.core;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import display.DisplayUtils;

public final class AutoSizeTextView extends TextView {
    /**
     * Upper bound for fitting, in pixels, read back after the caller's setTextSize; onMeasure
     * changes the size through super, so its own changes never move this bound.
     */
    public float baseTextSize;
    /**
     * Width spec size of the last fit; -1 forces a new search on the next measure, because only
     * widths above zero are compared.
     */
    public int lastWidth = -1;
    /**
     * Size chosen for lastWidth and lastText, reused while both still match.
     */
    public float lastFitSize = -1;
    /**
     * Line limit handed to overflows, mirrored here from setMaxLines.
     */
    public int maxLines;
    public String lastText = "";

    public AutoSizeTextView(Context context) {
        super(context);
        // The default is one line with an end ellipsis, so text that overflows even at the minimum
        // size is truncated.
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        // Read after the super constructor, so it holds the default size the TextView was given.
        baseTextSize = getTextSize();
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        // A new line limit changes which size fits, so the cached fit is discarded.
        lastWidth = -1;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        baseTextSize = getTextSize();
    }

    @Override
    public final void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        baseTextSize = getTextSize();
        // Clears the cached fit so the next measure searches again from the new base.
        lastWidth = -1;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures once at the current size, so the view has valid dimensions even when no fitting
        // is done.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stays the base size when the width spec is zero, so an unconstrained measure restores
        // the full size.
        float fitSize = baseTextSize;

        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0) {
            String text = getText().toString();
            // Same width and same text as last time: reuse the stored size without laying out
            // again.
            if (width == lastWidth && text.equals(lastText)) {
                fitSize = lastFitSize;
            } else {
                lastWidth = width;
                lastText = text;
                int height;
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                // With an UNSPECIFIED height mode there is no height limit, so only the line count
                // can overflow.
                if (heightMode == MeasureSpec.AT_MOST ||
                        heightMode == MeasureSpec.EXACTLY) {
                    height = MeasureSpec.getSize(heightMeasureSpec);
                } else {
                    height = Integer.MAX_VALUE;
                }
                // Removes the compound padding plus one pixel of slack; for example, a 300px width
                // with 10px padding on each side leaves 279px for the layout.
                width -= getCompoundPaddingLeft() + getCompoundPaddingRight() + 1;
                height -= getCompoundPaddingTop() + getCompoundPaddingBottom() + 1;
                if (width > 0) {
                    String measuredText = getText().toString();
                    int lines = maxLines;
                    float high = baseTextSize;
                    TextPaint viewPaint = getPaint();
                    Typeface typeface = getTypeface();
                    // Lower bound of the search; text that still overflows at this size is left to
                    // the ellipsis.
                    float low = DisplayUtils.dpToPx(8.0F);
                    // Measure with a copy so that the view's own paint is left untouched.
                    Paint paintCopy = new Paint();
                    paintCopy.set(viewPaint);
                    TextPaint paint = new TextPaint(paintCopy);
                    paint.setTypeface(typeface);
                    // The search runs only when the base size overflows; otherwise high stays at
                    // the base size.
                    if (overflows(high, paint, measuredText, width, height, lines)) {
                        // Binary search for the largest size between the minimum and the base size that fits.
                        while (high - low > 0.5F) {
                            float mid = (high + low) / 2.0F;
                            if (overflows(mid, paint, measuredText, width, height, lines)) {
                                high = mid;
                                continue;
                            }
                            low = mid;
                        }
                        // Takes low, the largest size found to fit, or the minimum if nothing fit.
                        high = low;
                    }
                    // Make sure the text size is integer so that native Android scaling
                    // will work nicely.
                    fitSize = high >= 10.0F ? (float) Math.floor(high) : high;
                }
                // Cached even when padding left no width; in that case the value is the base size.
                lastFitSize = fitSize;
            }
        }
        // Sets the size and re-measures only when it differs by more than 0.1px, which stops
        // measure passes from repeating endlessly. The super setter keeps baseTextSize unchanged.
        if (Math.abs(getTextSize() - fitSize) > 0.1f) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitSize);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Returns whether the text needs more lines or more height than allowed at the given size.
     */
    public static boolean overflows(float size, TextPaint p, String text,
            int width, int height, int lines) {
        // Changes the size on the passed paint, so onMeasure passes a copy rather than the view's
        // own paint.
        p.setTextSize(size);
        StaticLayout l = new StaticLayout(text, p, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        return l.getLineCount() > lines || l.getHeight() > height;
    }

}

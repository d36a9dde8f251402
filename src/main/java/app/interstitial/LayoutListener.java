/*
 * On each global layout where the text view is visible, makes background layer 1 fully opaque and,
 * if the content view is visible, insets that layer into a 300 dp square centered on the text
 * view.
 */
package app.interstitial;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import display.DisplayUtils;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private final TextView textView;
  private final InterstitialScreen screen;

  public LayoutListener(InterstitialScreen screen, TextView textView) {
    this.screen = screen;
    this.textView = textView;
  }

  @Override public void onGlobalLayout() {
    Rect viewRect = new Rect();
    if (!textView.getGlobalVisibleRect(viewRect, new Point())) {
      return;
    }
    int centerX = viewRect.centerX();
    int centerY = viewRect.centerY();
    screen.backgroundLayers.getDrawable(1).setAlpha(255);
    Rect contentRect = new Rect();
    Point contentOffset = new Point();
    if (screen.contentView.getGlobalVisibleRect(contentRect, contentOffset)) {
      // Center the highlight layer on the text view.
      int x = centerX - contentOffset.x;
      int y = centerY - contentOffset.y;
      int halfSize = DisplayUtils.dp(300.0F) / 2;
      // Insets are measured from the content view. With content at offset (0,100) sized 1000 by
      // 1600, text centered at (500,900) and halfSize 300, the layer gets insets 200, 500, 200,
      // 500. Insets turn negative when the square reaches past the content.
      int bottomInset = contentRect.height() - (y + halfSize);
      int rightInset = contentRect.width() - (x + halfSize);
      screen.backgroundLayers.setLayerInset(1, x - halfSize, y - halfSize, rightInset, bottomInset);
    }
  }
}

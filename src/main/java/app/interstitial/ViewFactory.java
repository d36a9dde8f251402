/*
 * Subclasses build the ad view, while choose picks the layout from the free space alone.
 */
package app.interstitial;

import android.view.View;

/**
 * Makes an ad's view for the space it is given.
 */
public abstract class ViewFactory {
  /** Null when nothing fits. */
  public abstract ViewResult createView(int availableWidth, int availableHeight);

  /** 1: the factory's own layout, 2: the card layout for space taller than wide, 3: no space. */
  public static int choose(int availableWidth, int availableHeight) {
    if (availableWidth <= 0 || availableHeight <= 0) {
      return 3;
    }
    // Examples: 0x500 gives 3, 400x800 gives 2, and 800x800 gives 1, since equal sides do not
    // count as taller.
    return availableHeight > availableWidth ? 2 : 1;
  }

  /** The view and the click url it opens. */
  public static final class ViewResult {
    public final View view;
    public final String url;

    public ViewResult(View view, String url) {
      this.view = view;
      this.url = url;
    }
  }
}

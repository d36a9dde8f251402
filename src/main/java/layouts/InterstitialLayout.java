/*
 * Implementations place the views of a LayoutViews into a LinearLayout, either centred or in a
 * wide arrangement, and report through isWide which case applies.
 */
package layouts;

import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;

/** Lays out the views of an interstitial screen, centred or (wide screens) side by side. */
public interface InterstitialLayout {
    boolean isWide();

    LinearLayout buildCenteredLayout(ContextThemeWrapper ctw, LayoutViews v);

    LinearLayout buildWideLayout(ContextThemeWrapper ctw, LayoutViews v);
}

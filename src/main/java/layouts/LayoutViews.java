/*
 * Plain holder of an interstitial's views with public mutable fields, filled by whoever builds the
 * screen and read by an InterstitialLayout.
 */
package layouts;

import android.view.View;
import android.widget.TextView;

/** The views of an interstitial screen, for an InterstitialLayout to place. */
public final class LayoutViews {
    public View closeButton;
    public View ctaButton;
    public View iconImage;
    public View adLabel;
    public View sponsorLabel;
    public TextView titleText;
    public TextView bodyText;
    public TextView descriptionText;
    public TextView footerText;
    public TextView disclaimerText;
}

/*
 * A FrameLayout that carries an inline ad's display state: the chosen offer, the click url suffix,
 * an impression flag and the theme. It also holds a holder for its child views, a landscape option
 * and an image view that pads itself. close only hides the view; the view stays attached to its
 * parent.
 */
package app.interstitial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The SDK's inline ad: AdBinder fills its views with one offer of the ad server's answer.
 */
public class InlineAdView extends FrameLayout {
  /** The offer shown; -1 until one is chosen. */
  public int offerIndex = -1;
  /** Appended to the answer's base url to make the click url. */
  public String urlSuffix = "";
  public boolean impressionLogged;
  /**
   * Starts true, so the light theme is used unless it is turned off.
   */
  public boolean lightTheme = true;

  public InlineAdView(Context context) {
    super(context);
  }

  /** Hides the ad. */
  public void close() {
    setVisibility(View.GONE);
  }

  public static final class ViewHolder {
    public View contentView;
    public View progressView;
    public View headerView;
    public View footerView;
    public View adLabel;
    public PaddedImageView imageView;
    public TextView titleView;
    public TextView descriptionView;
    public ViewGroup buttonLayout;
  }

  public static final class Options {
    public boolean landscape;

    public boolean isLandscape() {
      return landscape;
    }
  }

  /** An image with an inner margin of padding px on every side. */
  public static final class PaddedImageView extends ImageView {
    public int padding;

    public PaddedImageView(Context context) {
      super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Padding is set again before every measure, so a new padding value takes effect at the next
      // measure, and the measured size includes it.
      setPadding(padding, padding, padding, padding);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}

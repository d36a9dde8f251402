/*
 * Binds an ad response, passed in as the value to accept, into the InlineAdView's prepared views.
 * accept closes the ad view when there is no response or no usable offer. Otherwise it keeps or
 * picks the offer index on the ad view, builds an AdUnit for it, and fills the image, title,
 * description and button. One AdClickListener is shared by every clickable part, so all of them
 * lead to the same click URL. The ad view's offerIndex and impressionLogged fields carry state
 * across repeated calls.
 */
package app.interstitial;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.core.ImageLoader;
import app.core.ImageUrls;
import app.core.PlatformCompat;
import app.core.ValueConsumer;

public final class AdBinder implements ValueConsumer {
  public AdBinder(InlineAdView adView, InlineAdView.ViewHolder viewHolder,
      InlineAdView.Options options) {
    this.adView = adView;
    this.viewHolder = viewHolder;
    this.options = options;
  }

  public final InlineAdView adView;
  public final InlineAdView.ViewHolder viewHolder;
  public final InlineAdView.Options options;

  @Override
  public void accept(Object data) {
    ResultCache.Response response = (ResultCache.Response) data;
    boolean landscape = options.isLandscape();
    if (response == null) {
      adView.close();
    } else {
      // A stored index is reused only while it lies within the offers list; otherwise the response
      // chooses one, and a negative choice closes the view below.
      if (adView.offerIndex < 0 ||
          adView.offerIndex >= response.response.offers.size()) {
        adView.offerIndex = response.chooseOffer();
      }
      if (adView.offerIndex < 0) {
        adView.close();
      } else {
        AdUnit unit = new AdUnit(response.response, adView.offerIndex);

        String clickUrl = response.response.baseUrl + adView.urlSuffix;
        // The flag lives on the ad view, so the sampled log happens once per ad view rather than
        // on each rebind.
        if (!adView.impressionLogged) {
          adView.impressionLogged = true;
          LogThrottle.sampledInstance.logSampled(clickUrl, "icsample");
        }
        AdClickListener adClickListener = new AdClickListener(adView, unit, clickUrl);

        viewHolder.contentView.setVisibility(View.VISIBLE);
        viewHolder.contentView.setOnClickListener(adClickListener);

        viewHolder.progressView.setVisibility(View.GONE);
        viewHolder.headerView.setVisibility(View.VISIBLE);
        viewHolder.footerView.setVisibility(View.VISIBLE);

        String imageUrl;
        if (landscape) {
          imageUrl = unit.landscapeImageUrl;
          // With no landscape image, the regular image is shown whole (FIT_CENTER) with padding on
          // a background colour picked by the theme, instead of being cropped.
          if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = unit.imageUrl;
            viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewHolder.imageView.setBackgroundColor(adView.lightTheme
                ? 0x22000000 : 0x88000000);
            viewHolder.imageView.padding = 20;
          } else {
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          }
        } else {
          imageUrl = unit.imageUrl;
          viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        viewHolder.imageView.setVisibility(View.VISIBLE);
        viewHolder.imageView.setOnClickListener(adClickListener);

        View image = viewHolder.imageView;
        int width = image.getLayoutParams().width;
        int height = image.getLayoutParams().height;
        int size;
        // The requested size is the larger fixed layout dimension; without two positive sizes it
        // is two thirds of the shorter screen side, so a 1080x1920 screen gives 720.
        if (width > 0 && height > 0) {
          size = Math.max(width, height);
        } else {
          Point screenSize = PlatformCompat.getInstance().getScreenSize(image.getContext());
          size = Math.min(screenSize.x, screenSize.y) * 2 / 3;
        }
        ImageLoader.getInstance().showImage(viewHolder.imageView,
            ImageUrls.resize(imageUrl, size, 1));

        viewHolder.titleView.setText(unit.title);
        viewHolder.titleView.setVisibility(View.VISIBLE);
        viewHolder.titleView.setOnClickListener(adClickListener);

        viewHolder.descriptionView.setText(unit.description);
        viewHolder.descriptionView.setVisibility(View.VISIBLE);
        viewHolder.descriptionView.setOnClickListener(adClickListener);

        viewHolder.buttonLayout.setVisibility(View.VISIBLE);
        // Only the first child of the button layout gets the click listener.
        viewHolder.buttonLayout.getChildAt(0).setOnClickListener(adClickListener);

        viewHolder.adLabel.setVisibility(View.VISIBLE);
      }
    }
  }
}

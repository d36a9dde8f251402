/*
 * Builds an ad view for a given width and height. It first picks a layout and ad type, or no view
 * at all. It then builds a click URL from the ad type, the placement and an optional ad id and
 * tag, and hands the unit's title, description, icon, image and click handler to the chosen layout
 * factory. The returned ViewResult pairs the view with that click URL, which the click handler
 * also passes on.
 */
package app.interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import ads.core.AdInfo;
import db.ChoiceCodec;
import app.core.ImageUrls;
import app.core.UiUtils;

public final class AdViewFactory extends ViewFactory {
  public final Context context;
  public final int adType;
  public final int placement;
  public final boolean fixedLayout = false;
  public final AdLayouts.AdLayoutFactory layoutFactory;
  public final AdRequestInfo adRequestInfo;
  public final AdUnit adUnit;

  public AdViewFactory(Context context, int adType, int placement, AdLayouts.AdLayoutFactory layoutFactory,
      AdRequestInfo adRequestInfo, AdUnit adUnit) {
    this.context = context;
    this.adType = adType;
    this.placement = placement;
    this.layoutFactory = layoutFactory;
    this.adRequestInfo = adRequestInfo;
    this.adUnit = adUnit;
  }

  @Override
  public final ViewResult createView(int availableWidth, int availableHeight) {
    // ChoiceCodec.ordinal maps the size-based choice: 2 yields no view, 1 switches to the card
    // layout with ad type 7, and anything else keeps the constructor's ad type and layout factory.
    int viewChoice = ChoiceCodec.ordinal(fixedLayout ? 1 : ViewFactory.choose(availableWidth, availableHeight));
    int realAdType;
    AdLayouts.AdLayoutFactory factory;
    switch (viewChoice) {
      case 2:
        return null;
      case 1:
        realAdType = 7;
        factory = AdLayouts.CARD_FACTORY;
        break;
      default:
        realAdType = adType;
        factory = layoutFactory;
        break;
    }

    // placement indexes COLOR_PALETTES directly, so it must lie within that array.
    AdLayouts.ColorPalette palette = AdLayouts.COLOR_PALETTES[placement];
    StringBuilder query = new StringBuilder();
    // For example, ad type 3 at placement 2 gives 3000 + 4096 + 2 = 7098.
    String typeValue = String.valueOf(realAdType * 1000 + 4096 + placement);
    query.append("&");
    query.append("bt");
    query.append("=");
    query.append(typeValue);
    AdInfo adInfo = adRequestInfo.adInfo;
    // id and tag are appended only when an AdInfo is present, and the tag is left out when
    // encodeTag returns null.
    if (adInfo != null) {
      String idValue = String.valueOf(adInfo.id);
      query.append("&");
      query.append("id");
      query.append("=");
      query.append(idValue);
      String tag = ViewUtils.encodeTag(adRequestInfo.tag);
      if (tag != null) {
        query.append("&");
        query.append("tag");
        query.append("=");
        query.append(tag);
      }
    }
    final String url = adUnit.clickUrlBase + query.toString();
    AdLayouts.AdContent content = new AdLayouts.AdContent(adUnit.title, adUnit.description, adUnit.iconUrl,
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            Activity activity = UiUtils.findActivity(context);
            // The url built above travels with the click info; the tracking call and onClicked run
            // only after openAdUrl returns.
            PlayStoreRedirector.openAdUrl(activity, adUnit.link,
                new PlayStoreRedirector.ClickInfo(adUnit.trackable, adUnit.packageName, url, adUnit.campaign,
                    adUnit.directOpen ? 2 : 0));
            // Send a tracking call.
            if (adUnit.trackable) {
              EventLogger.EventLoggerHolder.instance.onAdClick(adUnit.packageName, url, adUnit.campaign);
            }
            adRequestInfo.onClicked();
          }
        });

    String imageUrl = ImageUrls.resize(adUnit.imagePath, availableHeight, 3);
    // Paths starting with a slash are relative, so they get the first configured server URL as a
    // prefix.
    if (imageUrl.startsWith("/")) {
      imageUrl = ServerConfigs.appBrainServers.getUrls()[0] + imageUrl;
    }
    AdLayouts.AdSlot adSlot = new AdLayouts.AdSlot(content, imageUrl, palette, availableWidth, availableHeight);
    View view = factory.createView(context, adSlot);
    return new ViewResult(view, url);
  }
}

/*
 * Copies one offer, picked by index, out of an ad response into final fields, and adds the
 * response's base URL.
 */
package app.interstitial;

import proto.AdResponse;
import proto.Offer;

/**
 * One offer of an ad server answer.
 */
public final class AdUnit {
  public final String title;
  public final String description;
  public final String iconUrl;
  public final String imagePath;
  public final String imageUrl;
  public final String landscapeImageUrl;
  public final String clickUrlBase;
  public final String packageName;
  public final String link;
  public final String campaign;
  public final boolean trackable;
  public final boolean directOpen;

  public AdUnit(AdResponse response, int index) {
    // An index outside the offer list throws, as List.get does.
    Offer offer = response.offers.get(index);
    title = offer.title;
    description = offer.description;
    iconUrl = offer.iconUrl;
    imagePath = offer.imagePath;
    imageUrl = offer.imageUrl;
    landscapeImageUrl = offer.landscapeImageUrl;
    // Every unit built from one response shares the same base URL.
    clickUrlBase = response.baseUrl;
    packageName = offer.packageName;
    link = offer.link;
    campaign = offer.campaign;
    trackable = offer.trackable;
    directOpen = offer.directOpen;
  }
}

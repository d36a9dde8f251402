/*
 * Serializable holder of the settings for one interstitial: analytics label, type, theme, screen
 * type and ad id. It is built from an AdConfig, or from defaults, or copied from another instance
 * with a new analytics label. validatedAdId drops an ad id that is not marked as interstitial.
 */
package app.interstitial;

import android.util.Log;

import ads.core.AdConfig;
import ads.core.AdEnumMapper;
import ads.core.AdInfo;
import ads.core.ThemeNames;
import app.core.Preconditions;
import enums.EnumNames;

import java.io.Serializable;

/**
 * Holds the options for showing an interstitial.
 */
public final class InterstitialOptions implements Serializable {

  public final String customAnalytics;
  public final int type;
  public final int theme;
  public final int screenType;
  public final AdInfo adId;

  public InterstitialOptions() {
    // Null goes to the AdConfig constructor, which then uses a fresh default AdConfig.
    this(null);
  }

  public InterstitialOptions(InterstitialOptions other, String customAnalytics) {
    this.customAnalytics = customAnalytics;
    type = other.type;
    theme = other.theme;
    screenType = other.screenType;
    adId = other.adId;
  }

  public InterstitialOptions(AdConfig config) {
    if (config == null) {
      config = new AdConfig();
    }
    customAnalytics = config.mediation;
    // Type and theme are fixed at 1 whatever the config holds; only the mediation, format and ad
    // id come from it.
    type = 1;
    theme = 1;
    screenType = config.format;
    adId = config.adId;
  }

  public AdInfo validatedAdId() {
    return validateAdId(adId);
  }

  public static AdInfo validateAdId(AdInfo adId) {
    // A null id passes through unchanged; a non-interstitial id is warned about, logged as an
    // error and replaced by null.
    if (adId != null && !adId.interstitial) {
      String errorMessage =
          "Ad id '" + adId + "' is not an interstitial id. Using no ad id instead.";
      Preconditions.warn(errorMessage);
      Log.e("AppBrain", errorMessage);
      adId = null;
    }
    return adId;
  }

  @Override
  public String toString() {
    return "InterstitialOptions{"
        + "customAnalytics='" + customAnalytics + '\''
        + ", type=" + EnumNames.interstitialTypeName(type)
        + ", theme=" + ThemeNames.themeName(theme)
        + ", screenType=" + AdEnumMapper.screenTypeName(screenType)
        + ", adId=" + adId
        + '}';
  }
}

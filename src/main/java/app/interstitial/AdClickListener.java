/*
 * On a click, opens the unit's link from the activity hosting the ad view with the tracking
 * details, then logs the click for trackable units.
 */
package app.interstitial;

import android.view.View;

import app.core.UiUtils;

/**
 * Opens an inline ad's offer and, for a trackable one, records the click.
 */
public final class AdClickListener implements View.OnClickListener {
  public final InlineAdView adView;
  public final AdUnit unit;
  public final String clickUrl;

  public AdClickListener(InlineAdView adView, AdUnit unit, String clickUrl) {
    this.adView = adView;
    this.unit = unit;
    this.clickUrl = clickUrl;
  }

  @Override
  public void onClick(View view) {
    PlayStoreRedirector.openAdUrl(UiUtils.findActivity(adView.getContext()), unit.link,
        new PlayStoreRedirector.ClickInfo(unit.trackable, unit.packageName, clickUrl, unit.campaign, unit.directOpen ? 2 : 0));
    if (unit.trackable) {
      EventLogger.EventLoggerHolder.instance.onAdClick(unit.packageName, clickUrl, unit.campaign);
    }
  }
}

/*
 * Fetches the shared ResultCache response, picks an offer from it and builds a banner view through
 * AdViewFactory from the host view's request fields. The handler receives either that view or
 * null.
 */
package app.interstitial;

import ads.core.AdController;
import app.core.ValueConsumer;
import display.DisplayUtils;

/**
 * Loads the SDK's own banner and hands it to the handler.
 */
public final class LoadTask {
  public final AdCallbacks.Handler handler;
  public final LoadOptions options;

  public LoadTask(AdCallbacks.Handler handler, LoadOptions options) {
    this.handler = handler;
    this.options = options;
  }

  /**
   * Shows one offer of the ad server's answer that is not installed, in a banner of the view's
   * theme; the handler hears null when there is none.
   */
  public void execute() {
    // The handler must be a BannerHost, because the view and the listener are read from it; any
    // other handler throws ClassCastException.
    final BannerHost host = (BannerHost) handler;
    if (ResultCache.instance == null) {
      ResultCache.instance = new ResultCache();
    }
    ResultCache.instance.getResponse(null, null, null, new ValueConsumer() {
      @Override
      public void accept(Object data) {
        ResultCache.Response response = (ResultCache.Response) data;
        // A null response and a negative chosen index both end in a null banner.
        int index = response == null ? -1 : response.chooseOffer();
        if (index < 0) {
          handler.onBanner(null);
          return;
        }
        AdController view = host.view;
        AdRequestInfo info = new AdRequestInfo();
        info.adInfo = view.requestFields.bannerAdId;
        info.tag = view.requestFields.label;
        info.listener = host.adListener;
        ViewFactory.ViewResult result = new AdViewFactory(view.getContext(), view.requestFields.layout,
            view.requestFields.themeIndex, new AdLayouts.BannerAdFactory(), info,
            new AdUnit(response.response, index)).createView(DisplayUtils.dpToPx(320.0F), DisplayUtils.dpToPx(50.0F));
        // The banner is built at 320 × 50 dp converted to pixels; a null factory result also gives
        // a null banner.
        handler.onBanner(result == null ? null : result.view);
      }
    });
  }
}

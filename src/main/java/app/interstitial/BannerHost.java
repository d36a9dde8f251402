/*
 * Picks a banner source for an AdController view and puts the result into it. A LoadTask fills in
 * the SDK's own banner when mediation is not allowed or no banner ad id is set; otherwise a
 * BannerLoader is fed by the shared mediation config cache. Both routes end in onBanner, either
 * directly or through the inner Listener, and onBanner swaps the view's children and tells the
 * callback whether a banner arrived. refreshAds clears any previous loader and the view before
 * asking again.
 */
package app.interstitial;

import android.view.View;

import ads.core.AdCallback;
import ads.core.AdController;
import ads.core.AdFlow;
import ads.core.AdInfo;
import ads.core.AdListener;
import mediation.BannerLoader;
import mediation.MediationConfigCache;
import mediation.MediationResultConsumer;

/**
 * Fills an SDK banner view: through the mediation waterfall when the view allows it and has an ad
 * id, else with the SDK's own banner.
 */
public final class BannerHost implements AdCallbacks.Handler {
  public final AdController view;
  public AdCallback callback;
  /** Hears the banner's clicks. */
  public AdListener adListener;
  public final AdFlow adFlow = new AdFlow(this);
  public BannerLoader loader;

  public BannerHost(AdController view) {
    this.view = view;
  }

  public void refreshAds() {
    clearBanner();
    requestBanner();
  }

  public void requestBanner() {
    AdInfo adId = view.requestFields.bannerAdId;
    // Either condition sends the request down the own-banner path, and the new task replaces the
    // session's previous one.
    if (!view.mediationAllowed || adId == null) {
      adFlow.session.task = new LoadTask(this, new LoadOptions(adFlow.session.optionsBuilder));
      adFlow.session.task.execute();
      return;
    }
    loader = new BannerLoader(view.getContext(), adId, "banner", new Listener());
    // The config cache is created on first use and from then on shared by every host.
    if (MediationConfigCache.instance == null) {
      MediationConfigCache.instance = new MediationConfigCache();
    }
    MediationConfigCache.instance.fetchConfig(adId, 2, new MediationResultConsumer(loader));
  }

  /** Drops the shown banner and stops the waterfall. */
  public void clearBanner() {
    if (loader != null) {
      // The loader is marked destroyed, its pending attempts are cancelled and any loaded banner
      // is destroyed before the reference is dropped. The next requestBanner therefore starts with
      // no loader.
      loader.destroyed = true;
      loader.cancelAttempts();
      if (loader.loadedBanner != null) {
        loader.loadedBanner.destroy();
      }
      loader = null;
    }
    view.removeAllViews();
  }

  /** Shows the banner; null tells the callback there is none. */
  @Override
  public void onBanner(View banner) {
    // A null banner leaves the view's children as they are; only the callback learns that there is
    // none.
    if (banner != null) {
      view.removeAllViews();
      view.addView(banner);
    }
    if (callback != null) {
      if (banner != null) {
        callback.onReady();
      } else {
        callback.onDismissed(false);
      }
    }
  }

  public final class Listener {
    public final BannerHost outer = BannerHost.this;

    public void onBannerResult(View banner) {
      onBanner(banner);
    }
  }
}

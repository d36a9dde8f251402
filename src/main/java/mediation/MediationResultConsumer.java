/*
 * Receives the mediation config response for a BannerLoader and does nothing once the loader is
 * destroyed. A null or empty response clears the banner and restarts the host's own load.
 * Otherwise the response's token is recorded, its entries are queued, and loading of the first
 * mediated ad begins.
 */
package mediation;

import ads.core.AdFlow;
import ads.core.AdSession;

import app.core.ValueConsumer;

import app.interstitial.AdCallbacks;
import app.interstitial.BannerHost;
import app.interstitial.LoadOptions;
import app.interstitial.LoadTask;

import proto.MediationConfigResponse;

public final class MediationResultConsumer implements ValueConsumer {
  public final BannerLoader loader;

  public MediationResultConsumer(BannerLoader loader) {
    this.loader = loader;
  }

  @Override
  public final void accept(Object o) {
    // A null response passes this cast and is handled below; any other type throws
    // ClassCastException.
    MediationConfigResponse response = (MediationConfigResponse) o;
    if (loader.destroyed) {
      return;
    }
    if (response == null || response.entries.size() == 0) {
      // No mediated ads: restart the host's own load task.
      BannerHost.Listener hostListener = loader.listener;
      hostListener.outer.clearBanner();
      AdFlow flow = (AdFlow) hostListener.outer.adFlow;
      AdSession session = flow.session;
      AdCallbacks.Handler handler = session.callbackHandler;
      LoadOptions.Builder optionsBuilder = session.optionsBuilder;
      // A new LoadTask is built from the session's callback handler and options and replaces the
      // previous task before it is executed.
      session.task = new LoadTask(handler, new LoadOptions(optionsBuilder));
      flow.session.task.execute();
    } else {
      MediationTracker.getInstance().recordConfig(loader.placementId, response.token);
      // The whole response is queued; loadNext then takes one MediatedAd at a time from the queue.
      loader.adQueue.offer(response);
      loader.loadNext();
    }
  }
}

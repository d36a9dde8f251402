package mediation;

import proto.MediationConfigResponse;

import app.core.ValueConsumer;

/** Listener for config fetch tasks. */
public final class ConfigResultHandler implements ValueConsumer {

  public final InterstitialLoader loader;

  public ConfigResultHandler(InterstitialLoader loader) {
    this.loader = loader;
  }

  @Override
  public final void accept(Object value) {
    MediationConfigResponse result = (MediationConfigResponse) value;
    // Results that arrive after the loader is destroyed are dropped.
    if(!loader.destroyed) {
      // A null or empty response ends the load without requesting any adapter: only the SDK's own
      // ads are left, and they are ready.
      if (result == null || result.entries.size() == 0) {
        loader.destroy();
        loader.adListener.onAdLoaded();
        return;
      }
      MediationTracker.getInstance().recordConfig(loader.cacheKey, result.token);
      // Queued before loadNextAdapter, which polls this queue.
      loader.configQueue.offer(result);
      loader.loadNextAdapter();
    }
  }
}

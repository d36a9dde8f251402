/*
 * Runs after the no-fill wait that InterstitialLoader posts once configs run out. It ends the load
 * with NO_FILL unless the loader is already destroyed or some adapter has become current.
 */
package mediation;

import ads.core.AdListener;

/** Timeout fired when no more mediation configs are returned. */
public final class NoFillTimeout implements Runnable {
  public final InterstitialLoader loader;

  public NoFillTimeout(InterstitialLoader loader) {
    this.loader = loader;
  }

  @Override
  public final void run() {
    if(!loader.destroyed) {
      if (loader.adapterQueue.current == null) {
        MediationTracker tracker = MediationTracker.getInstance();
        synchronized (tracker) {
          MediationTracker.Record record = tracker.findRecord(loader.cacheKey);
          if (record != null) {
            // This is the same status 4 write under the tracker lock as the loader's own no-fill
            // path.
            record.status = 4;
            tracker.update(record);
          }
        }
        loader.destroy();
        loader.adListener.onAdError(AdListener.AdErrorCode.NO_FILL);
      }
    }
  }

}

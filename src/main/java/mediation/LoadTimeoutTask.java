/*
 * Posted at most once per BannerLoader, because loadNext sets loading and never resets it. When it
 * runs and no banner has loaded, it marks the record status 4 and reports a null banner.
 */
package mediation;

public final class LoadTimeoutTask implements Runnable {
  public final BannerLoader owner;

  public LoadTimeoutTask(BannerLoader owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    if (!owner.destroyed && owner.loadedBanner == null) {
      MediationTracker tracker = MediationTracker.getInstance();
      synchronized (tracker) {
        MediationTracker.Record record = tracker.findRecord(owner.placementId);
        if (record != null) {
          record.status = 4;
          tracker.update(record);
        }
      }
      owner.listener.onBannerResult(null);
    }
  }
}

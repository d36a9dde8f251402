/*
 * Receives one adapter's callbacks for one LoadAttempt of a BannerLoader. Each callback acts only
 * while the attempt is in the state it expects, so stale callbacks from cancelled or failed
 * attempts are dropped. A successful load marks the attempt LOADED, cancels the other attempts,
 * records tracking events, hands the view to the host and schedules a refresh. A failure destroys
 * the adapter and asks the loader for the next ad. Clicks count only once the attempt has loaded.
 */
package mediation;

import android.util.Log;
import android.view.View;

import com.appbrain.mediation.AppBrainBannerAdapter;

import app.core.Preconditions;
import app.core.UiUtils;

import proto.MediatedAd;

public final class BannerAdapterListener implements AppBrainBannerAdapter.Listener {
  public final BannerLoader owner;
  public final BannerLoader.LoadAttempt attempt;
  public final MediatedAd request;

  public BannerAdapterListener(BannerLoader owner, BannerLoader.LoadAttempt attempt,
      MediatedAd request) {
    this.owner = owner;
    this.attempt = attempt;
    this.request = request;
  }

  public void onClicked() {
    Preconditions.checkWarn("Not on UI thread when expected to!", UiUtils.isOnMainThread());
    // Only a loaded attempt reports clicks, so clicks from attempts that failed or were cancelled
    // are ignored.
    if (attempt.state == BannerLoader.LoadAttempt.LOADED) {
      Log.d("AppBrain", "Mediated banner from " + AdapterUtils.networkName(request.getNetwork())
          + " clicked");
      MediationTracker.getInstance().recordClick(owner.placementId);
      owner.listener.outer.adListener.onAdClicked();
    }
  }

  public void onLoadFailed(FailureReason reason) {
    Preconditions.checkWarn("Not on UI thread when expected to!", UiUtils.isOnMainThread());
    // WAITING_TIMEOUT is accepted because an attempt that timed out may still fail late. Setting
    // FAILED ensures any later callback from it is dropped.
    if (attempt.state == BannerLoader.LoadAttempt.LOADING
        || attempt.state == BannerLoader.LoadAttempt.WAITING_TIMEOUT) {
      attempt.holder.destroy();
      attempt.state = BannerLoader.LoadAttempt.FAILED;
      if (reason == FailureReason.NO_FILL) {
        // After a no-fill result, loadNext uses noFillAdUnitId for later ads that carry it (bit
        // 8).
        owner.fillAllowed = false;
      }
      owner.reportFailure(request, reason);
    }
  }

  public void onLoaded() {
    Preconditions.checkWarn("Not on UI thread when expected to!", UiUtils.isOnMainThread());
    // A timed-out attempt that finishes late can still become the shown banner.
    if (attempt.state == BannerLoader.LoadAttempt.LOADING
        || attempt.state == BannerLoader.LoadAttempt.WAITING_TIMEOUT) {
      Log.d("AppBrain", "Successfully loaded mediated banner from "
          + AdapterUtils.networkName(request.getNetwork()));
      // Setting LOADED first lets cancelAttempts, which destroys only LOADING and WAITING_TIMEOUT
      // attempts, spare this adapter.
      attempt.state = BannerLoader.LoadAttempt.LOADED;
      owner.cancelAttempts();
      MediationTracker tracker = MediationTracker.getInstance();
      synchronized (tracker) {
        // The tracker lock is held for each find-and-update pair. Status 2 and event 6 are
        // recorded before complete, and event 1 is recorded after it.
        MediationTracker.Record record = tracker.findRecord(owner.placementId);
        if (record != null) {
          record.status = 2;
          record.addEvent(request.trackingToken, 6);
          tracker.update(record);
        }
      }
      tracker.complete(owner.placementId);
      synchronized (tracker) {
        MediationTracker.Record record = tracker.findRecord(owner.placementId);
        if (record != null) {
          record.addEvent(request.trackingToken, 1);
          tracker.update(record);
        }
      }
      // A non-null loadedBanner makes loadNext return early and makes LoadTimeoutTask skip its
      // no-fill report.
      owner.loadedBanner = attempt.holder;
      View view = owner.loadedBanner.adapter.getView();
      // After showTimeoutMs, timeoutTask clears this banner and requests a new one, unless the
      // loader has been destroyed.
      owner.listener.onBannerResult(view);
      // Set up a timer to refresh the ad.
      UiUtils.postToMainDelayed(owner.timeoutTask, owner.showTimeoutMs);
    }
  }
}

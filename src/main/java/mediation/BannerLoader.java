package mediation;

import android.content.Context;
import android.util.Log;

import com.appbrain.mediation.AppBrainAppBrainBannerAdapter;
import com.appbrain.mediation.AppBrainBannerAdapter;

import java.util.ArrayList;

import ads.core.AdInfo;

import app.core.UiUtils;

import app.interstitial.BannerHost;
import app.interstitial.RemoteSettings;

import db.ChoiceCodec;

import proto.MediatedAd;

/**
 * Loads a mediated banner ad.
 */
public final class BannerLoader {
  public final long loadTimeoutMs;
  public final long showTimeoutMs;
  public final Context context;

  /**
   * The original ad request from the publisher app.
   */
  public final AdInfo adRequest;

  /**
   * ID of the ad request.
   */
  public final String placementId;

  /**
   * True if this object has been destroyed.
   */
  public boolean destroyed;

  /**
   * Queue of ads to load, taken one at a time.
   */
  public final ConfigQueue adQueue = new ConfigQueue();

  /**
   * The current attempts to load ads.
   */
  public final ArrayList<LoadAttempt> attempts = new ArrayList<>();

  /**
   * False once a previous mediated ad reported no fill.
   */
  public boolean fillAllowed = true;

  /**
   * True once a wait for timed-out attempts has been scheduled.
   */
  public boolean loading;

  /**
   * Listener to report results from loading banners.
   */
  public final BannerHost.Listener listener;

  /**
   * If we have a loaded/showing banner view.
   */
  public AdapterUtils.BannerHolder loadedBanner;

  /**
   * Runnable that refreshes the banner after it has been shown for a while.
   */
  public final Runnable timeoutTask = new Runnable() {
    // After a banner has been shown for showTimeoutMs, it is cleared and a new one requested,
    // unless the loader is destroyed.
    @Override public void run() {
      if (!destroyed) {
        BannerHost.Listener hostListener = listener;
        hostListener.outer.clearBanner();
        hostListener.outer.requestBanner();
      }
    }
  };

  public BannerLoader(Context context, AdInfo adRequest, String placementId,
      BannerHost.Listener listener) {
    this.context = context;
    this.adRequest = adRequest;
    this.placementId = placementId;
    this.listener = listener;
    // Defaults are a 5 s load timeout and a 60 s refresh, both overridable by remote settings.
    loadTimeoutMs = RemoteSettings.getLong("medbaloti", 5000L);
    showTimeoutMs = RemoteSettings.getLong("medbarefti", 60000L);
  }

  /**
   * Load the ad in the next spot in the list, if it is currently waiting.
   */
  public void loadNext() {
    // Only one banner is kept at a time. Nothing new loads while one is loaded.
    if (loadedBanner != null) {
      // We already have one ad loaded
      return;
    }
    // Ads load one after another. A LOADING attempt blocks the next until it loads, fails or times
    // out.
    for (LoadAttempt attempt : attempts) {
      if (attempt.state == LoadAttempt.LOADING) {
        return;
      }
    }
    MediatedAd info = adQueue.poll();
    if (info == null) {
      boolean loadingSomething = false;
      for (LoadAttempt attempt : attempts) {
        if (attempt.state == LoadAttempt.WAITING_TIMEOUT) {
          loadingSomething = true;
          break;
        }
      }
      if (loadingSomething) {
        // Timed-out attempts may still finish; give them a while before giving up.
        if (!loading) {
          // loading ensures only one wait task is ever scheduled. That task reports no fill unless
          // a banner loaded during the wait.
          loading = true;
          long adapterLoadTimeout = RemoteSettings.getLong("medbawati", 5000L);
          UiUtils.postToMainDelayed(new LoadTimeoutTask(this), adapterLoadTimeout);
        }
      } else {
        // Nothing left to try: report no fill.
        MediationTracker tracker = MediationTracker.getInstance();
        synchronized (tracker) {
          MediationTracker.Record record = tracker.findRecord(placementId);
          if (record != null) {
            record.status = 4;
            tracker.update(record);
          }
        }
        ((BannerHost.Listener) listener).onBannerResult(null);
      }
      return;
    }
    Log.d("AppBrain", "Loading mediated banner from " + AdapterUtils.networkName(info.getNetwork()));
    AdapterUtils.BannerHolder holder = null;
    // Only ads that name a network get an adapter.
    if ((info.bitField & 1) == 1) {
      int format = info.getNetwork();
      AppBrainBannerAdapter adapter;
      // Ordinal 4 and unknown networks get no adapter and are reported as ADAPTER_NOT_FOUND.
      switch (ChoiceCodec.ordinal(format)) {
        case 1:
          adapter = new AppBrainAppBrainBannerAdapter();
          break;
        case 2:
          adapter = AdapterUtils.instantiate("com.appbrain.mediation.AdMobAppBrainBannerAdapter");
          break;
        case 3:
          adapter = AdapterUtils.instantiate("com.appbrain.facebook.FacebookAppBrainBannerAdapter");
          break;
        case 5:
          adapter = AdapterUtils.instantiate("com.appbrain.inmobi.InMobiAppBrainBannerAdapter");
          break;
        case 6:
          adapter = AdapterUtils.instantiate("com.appbrain.mopub.MoPubAppBrainBannerAdapter");
          break;
        default:
          adapter = null;
          break;
      }
      if (adapter != null) {
        holder = new AdapterUtils.BannerHolder(adapter, format);
      }
    }
    if (holder == null) {
      reportFailure(info, FailureReason.ADAPTER_NOT_FOUND);
      return;
    }
    // After any NO_FILL, ads that set bit 8 use their no-fill unit id in place of the usual one.
    String placement = !fillAllowed && (info.bitField & 8) == 8
        ? info.noFillAdUnitId : info.adUnitId;
    // The attempt is registered before the adapter is called, so cancelAttempts can reach it even
    // if the adapter reports back during loadBanner.
    final LoadAttempt attempt = new LoadAttempt(holder);
    attempts.add(attempt);
    AppBrainBannerAdapter.Listener adapterListener =
        new BannerAdapterListener(this, attempt, info);
    boolean loadResult = false;
    // An exception from the adapter counts the same as a false return.
    try {
      loadResult = holder.adapter.loadBanner(
          context, placement, adapterListener);
    } catch (Throwable t) {
      Log.i("AppBrain", "Error creating banner: "
          + AdapterUtils.networkName(holder.format) + ", " + t);
    }
    if (!loadResult) {
      attempt.holder.destroy();
      attempt.state = LoadAttempt.FAILED;
      reportFailure(info, FailureReason.ERROR);
      return;
    }
    // Schedule a task to time out this load.
    UiUtils.postToMainDelayed(new Runnable() {
      @Override public void run() {
        // A timed-out load becomes WAITING_TIMEOUT, not FAILED, so a late success is still
        // accepted while the next ad starts.
        if (attempt.state == LoadAttempt.LOADING) {
          attempt.state = LoadAttempt.WAITING_TIMEOUT;
          reportFailure(info, FailureReason.TIMEOUT);
        }
      }
    }, loadTimeoutMs);
  }

  /**
   * Called when an ad from the mediation server has failed to load. This will proceed to load the
   * next ad if one is available.
   */
  public void reportFailure(MediatedAd info, FailureReason reason) {
    // This calls loadNext, which can call back here. Ads with no adapter are skipped in turn until
    // one starts loading or the queue is empty.
    Log.d("AppBrain", "Failed to load mediated banner from " + AdapterUtils.networkName(info.getNetwork())
        + ": " + reason);
    MediationTracker.getInstance().recordFailure(placementId, info.trackingToken, reason);
    loadNext();
  }

  /**
   * Destroy all the current attempts since we have loaded or shown an ad.
   */
  public void cancelAttempts() {
    // Only unfinished attempts are destroyed. A LOADED attempt's holder may be the banner now
    // shown.
    for (LoadAttempt attempt : attempts) {
      if (attempt.state == LoadAttempt.LOADING || attempt.state == LoadAttempt.WAITING_TIMEOUT) {
        attempt.holder.destroy();
        attempt.state = LoadAttempt.FAILED;
      }
    }
    // Cleared so finished attempts do not pile up.
    attempts.clear();
  }

  /**
   * Holds the state for an attempt to load a mediated banner ad.
   */
  public static final class LoadAttempt {
    /**
     * LOADING goes to LOADED, FAILED or WAITING_TIMEOUT. WAITING_TIMEOUT goes to LOADED or FAILED.
     */
    static final int LOADING = 1;
    static final int WAITING_TIMEOUT = 2;
    static final int LOADED = 3;
    static final int FAILED = 4;

    public int state = LOADING;
    public final AdapterUtils.BannerHolder holder;

    public LoadAttempt(AdapterUtils.BannerHolder holder) {
      this.holder = holder;
    }
  }
}

/*
 * Runs one mediated interstitial load as a waterfall. Configs are taken from a queue one at a
 * time, turned into a network adapter, wrapped and requested, and each failure calls
 * loadNextAdapter again. A new adapter is requested only when none was shown and none is loading
 * or loaded. When configs run out and a timed-out adapter is still pending, one shared no-fill
 * timer is started; otherwise no fill is reported at once. destroy tears down all adapters and the
 * activity hook, and repeat calls do nothing.
 */
package mediation;

import android.app.Activity;
import android.util.Log;

import com.appbrain.mediation.AppBrainAppBrainInterstitialAdapter;
import com.appbrain.mediation.AppBrainInterstitialAdapter;

import ads.core.AdInfo;
import ads.core.AdListener;

import app.interstitial.ActivityListenerRegistry;
import app.interstitial.RemoteSettings;

import db.ChoiceCodec;

import proto.MediatedAd;

import app.core.Preconditions;
import app.core.UiUtils;

/** This class manages the loading of a mediated interstitial. */
public final class InterstitialLoader {
  private static final String LOG_TAG = "AppBrain";

  public final Activity activity;
  public final AdInfo adUnit;
  /**
   * Key of this load's MediationTracker record; every tracker call in the load uses it.
   */
  public final String cacheKey;
  public final AdListener adListener;
  public final LifecycleListener lifecycleListener;
  /**
   * ConfigResultHandler fills this with a whole response; each poll yields the next MediatedAd,
   * and null once none are left.
   */
  public final ConfigQueue configQueue = new ConfigQueue();
  public final AdapterQueue adapterQueue = new AdapterQueue();
  /**
   * Cleared by the first NO_FILL failure; after that, configs that carry a fallback id are
   * requested with it.
   */
  public boolean fillAllowed = true;
  /**
   * Set only by destroy's runnable; ConfigResultHandler and NoFillTimeout check it before acting.
   */
  public boolean destroyed;

  public InterstitialLoader(Activity activity, AdInfo adUnit, String cacheKey,
      AdListener adListener) {
    this.activity = activity;
    this.adUnit = adUnit;
    this.cacheKey = cacheKey;
    this.adListener = adListener;
    lifecycleListener = new LifecycleListener(this);
    // LifecycleListener destroys this loader when the activity is destroyed, and destroy
    // unregisters it.
    ActivityListenerRegistry.register(activity, lifecycleListener);
  }

  public final void destroy() {
    // The teardown runs through UiUtils.runOnMain, and the destroyed check makes repeat calls
    // return early, so the adapter list is cleared only once.
    UiUtils.runOnMain(new Runnable() {
      @Override
      public void run() {
        if (destroyed) {
          return;
        }
        destroyed = true;
        // An adapter already DESTROYED skips its own teardown, so adapters that failed earlier are
        // not torn down twice.
        for (MediatedInterstitial adapter : adapterQueue.adapters) {
          adapter.destroy();
        }
        adapterQueue.adapters.clear();
        adapterQueue.current = null;
        ActivityListenerRegistry.unregister(lifecycleListener);
      }
    });
  }

  public final void loadNextAdapter() {
    // End if an adapter has been shown, or is loading or loaded.
    boolean busy = adapterQueue.shown;
    if (!busy) {
      // LOADING_TIMEOUT, OPENING, OPENED and DESTROYED adapters do not block, so a timed-out
      // request lets the waterfall move on while it may still load later, because onLoaded accepts
      // that state.
      for (MediatedInterstitial adapter : adapterQueue.adapters) {
        if (adapter.state == MediatedInterstitial.State.LOADING
            || adapter.state == MediatedInterstitial.State.LOADED) {
          busy = true;
          break;
        }
      }
    }
    if (busy) {
      return;
    }

    MediatedAd config = configQueue.poll();
    if (config == null) {
      // Ran out of configs. See if there are still adapters loading (we are waiting to start their
      // no-fill timer)
      boolean adapterIsLoading = false;
      for (MediatedInterstitial adapter : adapterQueue.adapters) {
        if (adapter.state == MediatedInterstitial.State.LOADING_TIMEOUT) {
          adapterIsLoading = true;
          break;
        }
      }

      if (adapterIsLoading) {
        // Only initiate the no-fill timeout if one hasn't previously been set.
        if (!noFillTimerStarted) {
          noFillTimerStarted = true;
          // The wait defaults to 10000 ms unless the medinwati setting overrides it; NoFillTimeout
          // then reports no fill only if no adapter became current.
          long timeout = RemoteSettings.getLong("medinwati", 10000L);
          UiUtils.postToMainDelayed(new NoFillTimeout(this), timeout);
        }
      } else {
        // No remaining adapters. Report no fill.
        MediationTracker tracker = MediationTracker.getInstance();
        // Status 4 is written under the tracker lock, the same value NoFillTimeout and
        // onOpenFailed write.
        synchronized (tracker) {
          MediationTracker.Record record = tracker.findRecord(cacheKey);
          if (record != null) {
            record.status = 4;
            tracker.update(record);
          }
        }
        destroy();
        adListener.onAdError(AdListener.AdErrorCode.NO_FILL);
      }
      return;
    }

    AdapterUtils.InterstitialHolder adapter = null;
    // When bit 0 of bitField is clear, the network is not read and the config goes to the
    // ADAPTER_NOT_FOUND path.
    if ((config.bitField & 1) == 1) {
      int mediatorType = config.getNetwork();
      AppBrainInterstitialAdapter interstitialAdapter;
      String className;
      // The network's ordinal picks the adapter: 1 is built directly, 2 to 6 are created by class
      // name through AdapterUtils.instantiate, and any other value leaves it null.
      switch (ChoiceCodec.ordinal(mediatorType)) {
        case 1:
          interstitialAdapter = new AppBrainAppBrainInterstitialAdapter();
          break;
        case 2:
          className = "com.appbrain.mediation.AdMobAppBrainInterstitialAdapter";
          interstitialAdapter = (AppBrainInterstitialAdapter) AdapterUtils.instantiate(className);
          break;
        case 3:
          className = "com.appbrain.facebook.FacebookAppBrainInterstitialAdapter";
          interstitialAdapter = (AppBrainInterstitialAdapter) AdapterUtils.instantiate(className);
          break;
        case 4:
          className = "com.appbrain.chartboost.ChartboostAppBrainInterstitialAdapter";
          interstitialAdapter = (AppBrainInterstitialAdapter) AdapterUtils.instantiate(className);
          break;
        case 5:
          className = "com.appbrain.inmobi.InMobiAppBrainInterstitialAdapter";
          interstitialAdapter = (AppBrainInterstitialAdapter) AdapterUtils.instantiate(className);
          break;
        case 6:
          className = "com.appbrain.mopub.MoPubAppBrainInterstitialAdapter";
          interstitialAdapter = (AppBrainInterstitialAdapter) AdapterUtils.instantiate(className);
          break;
        default:
          interstitialAdapter = null;
          break;
      }
      if (interstitialAdapter != null) {
        adapter = new AdapterUtils.InterstitialHolder(interstitialAdapter, mediatorType);
      }
    }
    // A config with no adapter is recorded and skipped by recursing; each pass takes one config
    // off the queue, so the recursion ends when the queue is empty.
    if (adapter == null) {
      MediationTracker.getInstance().recordFailure(
              cacheKey, config.trackingToken, FailureReason.ADAPTER_NOT_FOUND);
      loadNextAdapter();
      return;
    }

    // Each wrapper gets its own AdapterEventListener bound to this loader and config, so its
    // failures are reported with this config's tracking token.
    final MediatedInterstitial wrappedInterstitial = new MediatedInterstitial(activity, adapter,
            config, new AdapterEventListener(this, config));
    // Add adapter.
    if (adapterQueue.shown) {
      Preconditions.fail("Interstitial already shown");
    } else {
      adapterQueue.adapters.add(wrappedInterstitial);
    }

    // A new wrapper starts with a null state, so this block runs for it and marks it LOADING
    // before the adapter is called.
    if (wrappedInterstitial.state == null) {
      wrappedInterstitial.state = MediatedInterstitial.State.LOADING;
      Log.d(LOG_TAG,
          "Requesting mediated interstitial from " + AdapterUtils.networkName(config.getNetwork()));
      // Without fill, the fallback ad id is used when the config has one.
      String adId = !fillAllowed && (config.bitField & 8) == 8
          ? config.noFillAdUnitId : config.adUnitId;
      // A throw from the adapter becomes an ERROR failure, which destroys the wrapper and moves on
      // to the next config; only a call that returned normally gets a load timeout.
      boolean requested = false;
      try {
        adapter.adapter.requestInterstitialAd(activity, adId, wrappedInterstitial);
        requested = true;
      } catch (Throwable e) {
        Log.i(LOG_TAG,
            "Error requesting interstitial: " + AdapterUtils.networkName(adapter.format) + ", " + e);
      }
      if (!requested) {
        wrappedInterstitial.onLoadFailed(FailureReason.ERROR);
      } else {
        // Queue timeout
        UiUtils.postToMainDelayed(
            new InterstitialLoadTimeout(wrappedInterstitial), wrappedInterstitial.loadTimeout);
      }
    }
  }

  /**
   * Set only by the first run-out of configs while a timed-out adapter is pending; nothing in this
   * class resets it, so a loader posts at most one NoFillTimeout.
   */
  public boolean noFillTimerStarted;
}

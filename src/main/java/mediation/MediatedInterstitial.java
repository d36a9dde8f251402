/*
 * Wraps one network adapter, tracks its progress through State and receives the adapter's
 * callbacks. Each callback first asks checkState whether the current state allows it, and logs and
 * ignores it otherwise, so late or repeated calls from a network have no effect. Loads and load
 * failures go back to the loader's waterfall; opens, clicks and closes go to the tracker record
 * and the app's AdListener. Once DESTROYED, no callback matches an expected state.
 */
package mediation;

import android.app.Activity;
import android.util.Log;

import com.appbrain.mediation.AppBrainInterstitialAdapter;

import java.util.EnumSet;

import app.interstitial.RemoteSettings;

import proto.MediatedAd;

import app.core.Preconditions;
import app.core.UiUtils;

/** A wrapper around a mediated interstitial ad. */
public final class MediatedInterstitial implements AppBrainInterstitialAdapter.Callback {
  /**
   * The state is null until InterstitialLoader sets LOADING; this class never sets OPENING or
   * LOADING_TIMEOUT itself and only reacts to them.
   */
  public enum State {
    LOADING,
    LOADING_TIMEOUT,
    LOADED,
    OPENING,
    OPENED,
    DESTROYED
  }

  public interface Listener {}

  public final MediatedAd config;
  public final AdapterEventListener listener;
  public final AdapterUtils.InterstitialHolder adapter;

  /**
   * Both timeouts come from remote settings, defaulting to 5000 ms to load and 3000 ms to show;
   * the loader schedules InterstitialLoadTimeout with loadTimeout.
   */
  public final long loadTimeout;
  public final long showTimeout;
  public State state;

  public MediatedInterstitial(
      Activity activity, AdapterUtils.InterstitialHolder adapter, MediatedAd config,
      AdapterEventListener listener) {
    this.adapter = adapter;
    this.config = config;
    this.listener = listener;
    loadTimeout = RemoteSettings.getLong("medinloti", 5000L);
    showTimeout = RemoteSettings.getLong("medinshoti", 3000L);
  }

  public final boolean checkState(String message, EnumSet<State> expectedStates) {
    // checkWarn is passed whether this runs on the main thread; the state check runs either way.
    Preconditions.checkWarn(
        "Not on UI thread when expected to!", UiUtils.isOnMainThread());
    message = "Mediated interstitial from " + AdapterUtils.networkName(config.getNetwork()) + " " + message;
    // Returns true only when the current state is in expectedStates; a null state never matches.
    if (expectedStates.contains(state)) {
      Log.d("AppBrain", message);
      return true;
    }
    Log.d("AppBrain", message + ", but ignoring because of unexpected state: " + state);
    return false;
  }

  public final void destroy() {
    // The guard means the adapter's onDestroy is called at most once, and a throw from it is
    // logged and swallowed so the loader's teardown of other adapters goes on.
    if (state != State.DESTROYED) {
      Log.d(
          "AppBrain",
          "Destroying mediated interstitial from " + AdapterUtils.networkName(config.getNetwork()));
      state = State.DESTROYED;
      try {
        adapter.adapter.onDestroy();
      } catch (Throwable e) {
        Log.i("AppBrain",
            "Error destroying interstitial: " + AdapterUtils.networkName(adapter.format) + ", " + e);
      }
    }
  }

  @Override
  public final void onClicked() {
    // A click while OPENING first moves the state to OPENED, so it is accepted even when onOpened
    // never arrived.
    if (state == State.OPENING) {
      state = State.OPENED;
    }
    if (!checkState("clicked", EnumSet.of(State.OPENED))) {
      return;
    }
    // onClosed later passes this flag to onAdClosed.
    listener.clicked = true;
    MediationTracker.getInstance().recordClick(listener.loader.cacheKey);
    listener.loader.adListener.onAdClicked();
  }

  @Override
  public final void onClosed() {
    if (!checkState("closed", EnumSet.of(State.OPENING, State.OPENED))) {
      return;
    }
    destroy();
    MediationTracker.getInstance().recordClose(listener.loader.cacheKey);
    // Destroying the loader also destroys any other adapters it holds and unhooks it from the
    // activity.
    listener.loader.destroy();
    listener.loader.adListener.onAdClosed(listener.clicked);
  }

  @Override
  public final void onOpenFailed(FailureReason error) {
    // Only an ad in OPENING can fail to open; onLoadFailed also forwards here when called in that
    // state.
    if (!checkState("failed to open: " + error, EnumSet.of(State.OPENING))) {
      return;
    }
    destroy();
    MediationTracker tracker = MediationTracker.getInstance();
    synchronized (tracker) {
      MediationTracker.Record record = tracker.findRecord(listener.loader.cacheKey);
      if (record != null) {
        record.addEvent(listener.config.trackingToken, error.code);
        record.status = 4;
        tracker.update(record);
      }
    }
    // Unlike a load failure, an open failure neither tries the next adapter nor notifies
    // AdListener.
    listener.loader.destroy();
  }

  @Override
  public final void onLoaded() {
    if (!checkState("loaded", EnumSet.of(State.LOADING, State.LOADING_TIMEOUT))) {
      return;
    }
    state = State.LOADED;
    final AdapterQueue adapterQueue = listener.loader.adapterQueue;
    // Read before the scan, so AdListener gets onAdLoaded only when no adapter was current yet.
    final boolean hadCurrent = adapterQueue.current != null;
    if (adapterQueue.shown) {
      Preconditions.fail("Interstitial already shown");
    } else {
      // The first loaded adapter becomes current, all adapters after it are destroyed.
      MediatedInterstitial loaded = null;
      // List order, not load time, decides: with [A LOADING_TIMEOUT, B LOADED and current], if A
      // then loads, the scan makes A current and destroys B.
      for (MediatedInterstitial item : adapterQueue.adapters) {
        if (loaded != null) {
          item.destroy();
        } else if (item.state == State.LOADED) {
          loaded = item;
        }
      }
      adapterQueue.current = loaded;
    }

    MediationTracker tracker = MediationTracker.getInstance();
    synchronized (tracker) {
      MediationTracker.Record record = tracker.findRecord(listener.loader.cacheKey);
      if (record != null) {
        // This update runs for every accepted load, including one the scan above has just
        // destroyed because an earlier adapter was already loaded.
        record.status = 2;
        record.addEvent(listener.config.trackingToken, 6);
        tracker.update(record);
      }
    }
    if (!hadCurrent) {
      listener.loader.adListener.onAdLoaded();
    }
  }

  @Override
  public final void onOpened() {
    if (!checkState("opened", EnumSet.of(State.OPENING))) {
      return;
    }
    state = State.OPENED;
    MediationTracker tracker = MediationTracker.getInstance();
    synchronized (tracker) {
      MediationTracker.Record record = tracker.findRecord(listener.loader.cacheKey);
      if (record != null) {
        record.addEvent(listener.config.trackingToken, 1);
        tracker.update(record);
      }
    }
    // AdListener gets the impression only after the open event is recorded for this config's
    // token.
    listener.loader.adListener.onAdImpression();
  }

  @Override
  public final void onLoadFailed(FailureReason error) {
    // A load failure reported while opening is handled as an open failure, so it ends the load
    // instead of trying the next adapter.
    if (state == State.OPENING) {
      onOpenFailed(error);
      return;
    }
    if (!checkState("failed to load: " + error, EnumSet.of(State.LOADING, State.LOADING_TIMEOUT))) {
      return;
    }
    // The wrapper is destroyed before the loader is told, so loadNextAdapter no longer counts it
    // as loading.
    destroy();
    listener.onAdFailed(error);
  }
}

/*
 * Runs one interstitial per activity. schedulePreload starts a mediated InterstitialLoader on the
 * worker pool, and showInterstitial posts an InterstitialShowTask to the main thread with whatever
 * loader exists. ListenerWrapper passes ad events on to the app. Loading and showing are both
 * rate-limited by allows, which stores the time of the last pass in the SDK preferences under a
 * separate key for each and also draws a random sample. The shown and loader fields change under
 * the controller's lock; a reusable controller resets them when the ad closes and preloads again.
 */
package app.interstitial;

import android.app.Activity;
import android.content.Context;

import ads.core.AdInfo;
import ads.core.AdListener;
import app.core.BackgroundTask;
import app.core.PrefsEditor;
import app.core.PrefsManager;
import app.core.PrefsStore;
import app.core.UiUtils;
import mediation.ConfigRefreshTask;
import mediation.InterstitialLoader;
import proto.Placement;
import proto.InterstitialEvent;

/**
 * One interstitial of an activity: preloads a mediated ad (as often as its load frequency allows)
 * and shows it, or else a house-ad screen, as often as the show frequency allows.
 */
public final class InterstitialController {
  public final InterstitialOptions options;
  public final InterstitialEvent.Frequency loadFrequency;
  public final ListenerWrapper listener;
  public final boolean reusable;
  public Activity activity;
  public InterstitialLoader loader;
  /**
   * Set when a show is accepted; for a controller that is not reusable it blocks every later show.
   */
  public boolean shown;

  public InterstitialController(InterstitialOptions options, InterstitialEvent.Frequency loadFrequency,
      AdListener listener, boolean reusable) {
    this.options = options;
    this.loadFrequency = loadFrequency;
    this.listener = new ListenerWrapper(listener);
    this.reusable = reusable;
  }

  /** Starts loading the mediated interstitial for the activity, unless one is loading. */
  public synchronized void schedulePreload() {
    // Nothing happens until activity is set. A non-null loader means a load was already started,
    // so a second call does nothing.
    if (loader == null && activity != null && allows(loadFrequency, "intld_time")) {
      AdInfo adId = options.validatedAdId();
      // Without a validated ad id, the load uses AdInfo.DEFAULT.
      loader = new InterstitialLoader(activity, adId != null ? adId : AdInfo.DEFAULT, "interstitial", listener);
      BackgroundTask.runOnWorkerPool(new ConfigRefreshTask(loader));
    }
  }

  /**
   * Shows the interstitial on the context's activity unless it was shown already (and is not
   * reusable) or the frequency holds it back; skipRate is the chance of the offer wall instead.
   */
  public boolean showInterstitial(Context context, InterstitialEvent.Frequency frequency, double skipRate,
      Placement source) {
    Activity target = UiUtils.findActivity(context);
    synchronized (this) {
      // The activity lookup happens outside the lock; the check and setting shown happen together
      // under it, so two racing calls cannot both pass. A null frequency skips rate limiting
      // entirely.
      if (target == null || (shown && !reusable) || (frequency != null && !allows(frequency, "intsh_time"))) {
        return false;
      }
      shown = true;
    }
    // The loader may still be null here, and the show task receives it as it is, together with the
    // skip rate and source.
    UiUtils.runOnMain(new InterstitialShowTask(target, true, options, listener, loader, skipRate, source));
    return true;
  }

  /** True when interval seconds have passed since the last pass under key and the sample draw takes it. */
  public static boolean allows(InterstitialEvent.Frequency frequency, String key) {
    PrefsStore prefs = RemoteSettings.getPrefs();
    long now = System.currentTimeMillis();
    // Example: with interval 30 and a last pass stored at 100000 ms, a call at 120000 gives 20000
    // < 30000 and is refused. At 140000 the time check passes, and the call goes through only if
    // Math.random() is below sample, so a sample of 0.25 lets about a quarter through. A sample of
    // 1.0 always passes and 0 never does. A key never written reads 0, so only the sample decides.
    if (now - prefs.getLong(key, 0L) < frequency.interval * 1000L || Math.random() >= frequency.sample) {
      return false;
    }
    // The time is stored only when a call passes, so refused calls do not push back the next
    // allowed time.
    PrefsEditor editor = new PrefsEditor(prefs);
    editor.putLong(key, now);
    PrefsManager.commitEditor(editor);
    return true;
  }

  /** Passes the ad's events on to the app's listener; a reusable controller reloads once closed. */
  public final class ListenerWrapper implements AdListener {
    public final AdListener listener;

    public ListenerWrapper(AdListener listener) {
      this.listener = listener;
    }

    @Override
    public void onAdClicked() {
      if (listener != null) {
        listener.onAdClicked();
      }
    }

    @Override
    public void onAdClosed(boolean clicked) {
      if (listener != null) {
        listener.onAdClosed(clicked);
      }
      // The fields are reset under the controller's lock, and then schedulePreload takes the lock
      // again itself to start a fresh load.
      if (reusable) {
        synchronized (InterstitialController.this) {
          shown = false;
          loader = null;
        }
        schedulePreload();
      }
    }

    @Override
    public void onAdError(AdErrorCode errorCode) {
      if (listener != null) {
        listener.onAdError(errorCode);
      }
    }

    @Override
    public void onAdImpression() {
      if (listener != null) {
        listener.onAdImpression();
      }
    }

    @Override
    public void onAdLoaded() {
      if (listener != null) {
        listener.onAdLoaded();
      }
    }
  }
}

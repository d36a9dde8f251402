/*
 * Acts as the registry and gatekeeper for interstitial ads. init builds one InterstitialCreator
 * per location, once per process, from a preference string that defaults to the location's string
 * resource, and it restores the enabled flag; each public entry point calls it first.
 * prepareInterstitial preloads data through those creators. show decides whether to display it
 * from the global AdConfig, the enabled flag and the pause since last_interstitial.
 * InterstitialData carries a small state machine (LOADING to READY or ERROR, SHOW_WHEN_READY to
 * SHOWN once onLoaded fires), so show can request an ad that is still loading.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.util.HashMap;
import java.util.Locale;

import ads.core.AdInfo;

import analytics.Analytics;
import app.core.FlushTask;
import app.core.Preconditions;
import app.core.PrefsManager;
import app.core.PrefsStore;
import app.core.UiUtils;
import app.core.UpgradeDialog;
import app.settings.AdConfig;

/**
 * Utility class for showing interstitials.
 * After an interstitial was shown, further interstitials are held back for a configurable pause.
 */
public final class Interstitials {

  // Location where interstitial should be shown. Based on location, a different interstitial
  // config can be used.
  public enum InterstitialLocation {
    /**
     * titleRes names the string resource holding this location's default config string, which init
     * reads.
     */
    EXIT(R.string.interstitial_exit), IN_APP(R.string.interstitial_in_app);

    public int titleRes;

    private InterstitialLocation(int titleRes) {
      this.titleRes = titleRes;
    }
  }

  public interface InterstitialCallback {
    void onDismissed();
  }

  /**
   * LOADING and ERROR come from loading, READY follows onLoaded, SHOW_WHEN_READY means show was
   * requested during loading so onLoaded will display it, and SHOWN means the ad was handed to
   * show.
   */
  public enum InterstitialState {
    LOADING, READY, ERROR, SHOW_WHEN_READY, SHOWN
  }

  /** Creates interstitials. */
  public interface InterstitialCreator {
    InterstitialData create(Activity activity, InterstitialLocation location);
  }

  public static final class InterstitialTiming {
    /**
     * Used only when the remote interstitial_pause setting cannot be parsed as seconds.
     */
    public int defaultPauseSeconds = 60;
  }

  public static volatile InterstitialTiming timing;

  /**
   * Filled once by init and not rebuilt afterwards, so changes to the stored config strings take
   * effect only in a new process.
   */
  public static HashMap<InterstitialLocation, InterstitialCreator> creators;
  public static boolean adsEnabled = true;
  public static long earliestUse;
  public static Context appContext;

  /** Whether the time the upgrade dialog was first seen is taken into account. */
  public static volatile boolean useFirstSeen = true;

  /** @param adsEnabled Whether ads are turned on. */
  public static void setAdsEnabled(Context context, boolean adsEnabled) {
    // init runs first, so adsEnabled and earliestUse hold their stored values before the
    // comparison.
    init(context);
    // There is nothing to write when the flag already matches and earliestUse is already 0.
    if (Interstitials.adsEnabled == adsEnabled && earliestUse == 0) {
      return;
    }
    Interstitials.adsEnabled = adsEnabled;
    earliestUse = 0;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit()
         .putLong("ih_earliestuse", 0)
         .putBoolean("ih_adenabled", adsEnabled)
         .apply();

    AdConfig adConfig = AdConfig.instance;
    // The global AdConfig mirrors the flag as 1 or 0, and show checks it through isEnabled before
    // anything else.
    adConfig.value = adsEnabled ? 1L : 0L;

    PrefsManager manager = PrefsManager.instance;
    PrefsStore sdkPrefs = manager.getSdkPrefs();
    long value = adConfig.value;
    // The map is written under the store's own lock. The version counter and the scheduled flag
    // are atomics updated outside it.
    synchronized (sdkPrefs) {
      sdkPrefs.longs.put("ads_time", value);
    }
    sdkPrefs.version.incrementAndGet();
    // Schedule a single delayed flush for the pending writes.
    if (sdkPrefs.scheduled.compareAndSet(false, true)) {
      UiUtils.postToMainDelayed(new FlushTask(sdkPrefs), 100L);
    }
    adConfig.save();
  }

  /**
   * Creates interstitial data for the location, or returns null if ads are disabled or there is
   * no creator for the location.
   */
  public static InterstitialData prepareInterstitial(Activity activity, InterstitialLocation location) {
    init(activity);
    InterstitialCreator interstitialCreator = creators.get(location);
    Preconditions.checkWarn("No creator for location " + location, interstitialCreator != null);
    return (adsEnabled && interstitialCreator != null) ? interstitialCreator.create(activity, location) : null;
  }

  /**
   * Returns true if the interstitial was shown or will be shown as soon as it is loaded; the
   * callback is then called on dismissal. If false is returned, the callback has already been
   * called.
   *
   * @return True if ad was shown.
   */
  public static boolean show(Activity activity, InterstitialData interstitialData, boolean loadDefault,
                             InterstitialCallback interstitialCallback, InterstitialLocation location) {
    boolean shouldShowInterstitial = false;
    // When the global config is off, return before init, the finishing check or any state change.
    if (!AdConfig.instance.isEnabled()) {
      invokeCallback(interstitialCallback);
      return false;
    }
    init(activity);
    if (location != null && interstitialData != null) {
      boolean sameLocation = location == interstitialData.location;
      Preconditions.checkWarn(
              "requested location should match show " + location + " vs " + interstitialData.location,
              sameLocation);
    }
    if (activity.isFinishing()) {
      Preconditions.fail("Better not show an interstitial on a finishing Activity, use "
              + "a closeListener to finish the Activity after the interstitial is closed.");
    }
    if (interstitialData != null) {
      InterstitialState interstitialState = interstitialData.state;
      // Reusing data that is SHOWN or SHOW_WHEN_READY is rejected, and the callback is answered
      // with false. Data in SHOW_WHEN_READY keeps loading for its first caller. SHOWN data is
      // reset to LOADING and reloaded with its old callback cleared, so a later show can use it.
      if (interstitialState == InterstitialState.SHOWN
              || interstitialState == InterstitialState.SHOW_WHEN_READY) {
        Preconditions.fail(
                "Don't try to show the same InterstitialData more than once. If the show method "
                        + "returns true, preload new data before calling show again.");
        InterstitialState state = interstitialData.state;
        if (state == InterstitialState.SHOWN || state == InterstitialState.ERROR) {
          interstitialData.callback = null;
          interstitialData.state = InterstitialState.LOADING;
          interstitialData.load();
        }
        invokeCallback(interstitialCallback);
        return false;
      }
    }
    if (adsEnabled) {
      Context appContext = Interstitials.appContext;
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
      long now = System.currentTimeMillis();
      // Clamping to now means a stored time in the future gives a gap of 0, never a negative one.
      long lastShown = Math.min(now, prefs.getLong("last_interstitial", 0));

      long firstSeen = 0;
      // While useFirstSeen is false, firstSeen stays 0 and the half-pause check below always passes.
      if (useFirstSeen) {
        UpgradeDialog.updateSession();
        firstSeen = UpgradeDialog.firstSeen;
      }
      long sinceLastShown = now - lastShown; /* Pause since last interstitial */
      // The value is read as seconds, and fractions are allowed: "1.5" gives 1500 ms. A null or
      // unparsable value falls back to timing.defaultPauseSeconds, which gives 60000 ms by
      // default.
      String pauseSetting = Analytics.getSettings().formatKey("interstitial_pause", null);
      long pauseMillis;
      try {
        pauseMillis = (long) (Double.parseDouble(pauseSetting) * 1000.0);
      } catch (Exception ignored) {
        pauseMillis = timing.defaultPauseSeconds * 1000L;
      }
      // With 60000 ms, show needs at least 60 s since last_interstitial and 30 s since firstSeen.
      // A pause of 0 or less turns interstitials off entirely.
      long halfPause = pauseMillis / 2; /* Minimum time since the upgrade dialog was first seen */
      if (pauseMillis > 0 && sinceLastShown >= pauseMillis && now - firstSeen >= halfPause) {
        shouldShowInterstitial = true;
      }
    }
    if (shouldShowInterstitial) {
      // Preloaded READY data is shown at once. The timestamp is saved before show, so the pause
      // counts from this call.
      if (interstitialData != null && interstitialData.state == InterstitialState.READY) {
        interstitialData.callback = interstitialCallback;
        interstitialData.state = InterstitialState.SHOWN;
        Context appContext = Interstitials.appContext;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.edit().putLong("last_interstitial", System.currentTimeMillis()).apply();
        interstitialData.show();
        return true;
      }
      // loadDefault allows creating fresh data when none was passed or the passed data failed.
      if (loadDefault) {
        if (interstitialData == null || interstitialData.state == InterstitialState.ERROR) {
          InterstitialCreator interstitialCreator = creators.get(location);
          if (interstitialCreator == null) {
            Preconditions.warn("No creator for location " + location);
            invokeCallback(interstitialCallback);
            return false;
          }
          // create may return null (AdMobInterstitialCreator does so with an empty ID), which
          // falls through to the callback at the end.
          interstitialData = interstitialCreator.create(activity, location);
        }
        if (interstitialData != null) {
          InterstitialState currentState = interstitialData.state;
          if (currentState == InterstitialState.READY) {
            interstitialData.callback = interstitialCallback;
            interstitialData.state = InterstitialState.SHOWN;
            Context appContext = Interstitials.appContext;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            prefs.edit().putLong("last_interstitial", System.currentTimeMillis()).apply();
            interstitialData.show();
          } else {
            // Data still in ERROR gets its callback now, including new data whose load has already
            // failed.
            if (currentState == InterstitialState.ERROR) {
              invokeCallback(interstitialCallback);
              return false;
            }
            boolean isLoading = currentState == InterstitialState.LOADING;
            Object[] args = {currentState};
            String s = "State should always be loading here, but is %s. Probably "
                    + "the interstitial won't be shown.";
            if (!isLoading) {
              try {
                s = String.format("State should always be loading here, but is %s. Probably "
                        + "the interstitial won't be shown.", args);
              } catch (RuntimeException ignored) {
              }
              Preconditions.warn(s);
            }
            // Any other state is parked as SHOW_WHEN_READY, so onLoaded later shows the ad and
            // stamps last_interstitial. true is returned even though nothing is on screen yet.
            interstitialData.callback = interstitialCallback;
            interstitialData.state = InterstitialState.SHOW_WHEN_READY;
          }
          return true;
        }
      }
    }
    // Every refusal ends here, for example ads disabled, the pause not yet passed, or data not
    // READY with loadDefault false.
    invokeCallback(interstitialCallback);
    return false;
  }

  public static void invokeCallback(InterstitialCallback interstitialCallback) {
    if (interstitialCallback != null) {
      interstitialCallback.onDismissed();
    }
  }

  public static void init(Context context) {
    // The application context is stored on each call, so the static field does not keep an
    // Activity.
    appContext = context.getApplicationContext();
    if (creators == null) {
      creators = new HashMap<>();
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      for (InterstitialLocation location : InterstitialLocation.values()) {
        // A stored interstitial_exit or interstitial_in_app preference overrides the resource
        // default for that location.
        String defaultConfig = context.getString(location.titleRes);
        String config =
                prefs.getString(
                        "interstitial_" + location.name().toLowerCase(Locale.ENGLISH), defaultConfig);
        InterstitialCreator interstitialCreator;
        // Accepted formats are "none", "admob/<unit id>", and "appbrain/" followed by "maybe" or
        // "always" and an optional "/<ad id>". Anything else warns and falls back to showing no
        // ad.
        if (config.equals("none")) {
          interstitialCreator = new NoOpInterstitialCreator();
        } else if (config.startsWith("admob/")) {
          String adId = config.substring(6);
          interstitialCreator = new AdMobInterstitialCreator(adId);
        } else if (config.startsWith("appbrain") && config.length() > 8) {
          // substring(9) skips the eight prefix letters and one separator. For example,
          // "appbrain/maybe/X" gives "maybe/X", then mode "maybe", the rest "/X" and the ad id
          // "X".
          String adUnitPart = config.substring(9);
          String mode = "always";
          if (adUnitPart.startsWith("maybe")) {
            mode = "maybe";
          } else {
            // An unknown mode only warns and is treated as "always", so six characters are still
            // cut off below.
            Preconditions.checkWarn(config + " should be maybe | always", adUnitPart.startsWith("always"));
          }
          adUnitPart = adUnitPart.substring(mode.length());
          AdInfo appBrainAdId;
          if (adUnitPart.startsWith("/")) {
            String adId = adUnitPart.substring(1);
            appBrainAdId = AdInfo.parse(adId);
          } else {
            appBrainAdId = null;
          }
          boolean allowMaybe = mode.equals("maybe");
          interstitialCreator = new AppBrainInterstitialCreator(allowMaybe, appBrainAdId);
        } else {
          Preconditions.checkWarn(
                  "Unrecognized interstitial config string: "
                          + config
                          + " (use 'none' if you don't want interstitials)",
                  false);
          interstitialCreator = new NoOpInterstitialCreator();
        }
        creators.put(location, interstitialCreator);
      }
      // Stored flags are restored only on this first init, with the current field values as
      // defaults.
      adsEnabled = prefs.getBoolean("ih_adenabled", adsEnabled);
      earliestUse = prefs.getLong("ih_earliestuse", earliestUse);
    }
  }

  /**
   * Holds data for an interstitial.
   */
  public abstract static class InterstitialData {
    /**
     * Set by Interstitials.show, and called by subclasses on dismissal or on a load error.
     */
    public InterstitialCallback callback;
    public final InterstitialLocation location;
    public InterstitialState state = InterstitialState.LOADING;

    /**
     * Subclasses call this when loading finishes. If show was already requested, the state goes
     * straight to SHOWN, last_interstitial is stamped and the ad is shown; otherwise the data
     * waits as READY for Interstitials.show.
     */
    public final void onLoaded() {
      InterstitialState previous = state;
      state = previous == InterstitialState.SHOW_WHEN_READY
              ? InterstitialState.SHOWN : InterstitialState.READY;
      if (previous == InterstitialState.SHOW_WHEN_READY) {
        Context appContext = Interstitials.appContext;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.edit()
             .putLong("last_interstitial", System.currentTimeMillis())
             .apply();
        show();
      }
    }

    public InterstitialData(InterstitialLocation location) {
      this.location = location;
    }

    /**
     * After a call to this method, onLoaded is called if the interstitial is loaded.
     */
    public abstract void load();
    /**
     * In the shown code this is called only after the state is set to SHOWN, and implementations
     * report the end through callback.
     */
    public abstract void show();
  }

  static {
    // timing starts with defaultPauseSeconds at its field value of 60.
    timing = new InterstitialTiming();
  }

}

/*
 * Adapts the InterstitialBuilder from ads.core to InterstitialCreator. Each
 * AppBrainInterstitialData builds the builder with a listener, picks the ad unit and starts
 * loading at construction. Loading is queued on the PrefsManager background queue as an
 * AttachActivityTask, or run directly when it cannot be queued. Listener events feed the state
 * machine in InterstitialData: a load calls onLoaded, an error sets ERROR, and both close and
 * error report dismissal. show asks the builder's controller to display the ad, with a one-day
 * frequency in offerwall mode, and reports dismissal itself when nothing was shown.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import ads.core.AdConfig;
import ads.core.AdInfo;
import ads.core.AdListener;
import ads.core.AttachActivityTask;
import ads.core.InterstitialBuilder;

import app.ads.Interstitials.InterstitialCreator;
import app.ads.Interstitials.InterstitialData;
import app.ads.Interstitials.InterstitialLocation;
import app.ads.Interstitials.InterstitialState;
import app.core.Preconditions;
import app.core.PrefsManager;
import app.interstitial.InterstitialController;
import app.interstitial.RemoteSettings;
import app.interstitial.AdSettings;

import proto.InterstitialEvent;

/**
 * An interstitial creator that creates AppBrain ads.
 */
public final class AppBrainInterstitialCreator implements InterstitialCreator {

  public final AdInfo adUnit;
  public final boolean allowMaybe;

  public AppBrainInterstitialCreator(boolean allowMaybe, AdInfo adUnit) {
    // A null ad unit is accepted. Only a unit that is not an interstitial triggers the warning,
    // and even then construction goes on.
    boolean valid = adUnit == null || adUnit.interstitial;
    Object[] args = {adUnit};
    String message = "Not an interstitial adId: %s";
    if (!valid) {
      try {
        // Formatting is guarded, so if it throws, the unformatted message is still there to warn
        // with.
        message = String.format("Not an interstitial adId: %s", args);
      } catch (RuntimeException ignored) {
      }
      Preconditions.warn(message);
    }
    this.allowMaybe = allowMaybe;
    this.adUnit = adUnit;
  }

  @Override
  public InterstitialData create(Activity activity, InterstitialLocation location) {
    // allowMaybe is passed on as the offerwall flag of the data object.
    return new AppBrainInterstitialData(activity, location, allowMaybe, adUnit);
  }

  public static final class AppBrainInterstitialData extends InterstitialData {

    public final InterstitialBuilder builder;
    public final Context context;
    public final boolean offerwall;

    public AppBrainInterstitialData(
        Context context, InterstitialLocation location, boolean offerwall, AdInfo adUnit) {
      super(location);
      this.context = context;
      this.offerwall = offerwall;
      AdListener listener = new AdListener() {
        @Override public void onAdClosed(boolean clicked) {
          if (callback != null) {
            callback.onDismissed();
          }
        }
        @Override public void onAdError(AdListener.AdErrorCode errorCode) {
          state = InterstitialState.ERROR;
          if (callback != null) {
            callback.onDismissed();
          }
        }
        @Override public void onAdImpression() {}
        @Override public void onAdClicked() {}
        @Override public void onAdLoaded() {
          onLoaded();
        }
      };
      AdConfig config = new AdConfig();
      builder = new InterstitialBuilder(config);
      config.setMediationName("i_creator");
      builder.setListener(listener);
      // An explicit ad unit wins. Without one, the EXIT location uses AdInfo.EXIT_AD, and IN_APP
      // sets no ID on the builder.
      if (adUnit != null) {
        builder.setInterstitialAdId(adUnit);
      } else if (location == InterstitialLocation.EXIT) {
        builder.setInterstitialAdId(AdInfo.EXIT_AD);
      }
      load();
    }

    @Override public void load() {
      PrefsManager manager = PrefsManager.instance;
      AttachActivityTask task = new AttachActivityTask(builder, context);
      manager.checkInitialized();
      // Run the load right away if it could not be scheduled.
      if (!PrefsManager.PendingQueue.enqueue(manager.backgroundQueue, task)) {
        task.run();
      }
    }

    @Override
    public void show() {
      boolean shown;
      // Offerwall mode passes a frequency whose 24 * 60 * 60 is 86400, one day in seconds.
      // Both branches read the same "iskip" value, which is 0.0 when unset.
      if (offerwall) {
        InterstitialController controller = builder.controller.get();
        InterstitialEvent.Frequency frequency =
            AdSettings.create("offerwall", 24 * 60 * 60, "intshsam");
        shown = controller.showInterstitial(
            context,
            frequency,
            RemoteSettings.getDouble("iskip", 0.0),
            null);
      } else {
        double skipFraction = RemoteSettings.getDouble("iskip", 0.0);
        shown = (builder.controller.get())
            .showInterstitial(context, null, skipFraction, null);
      }
      // A false result means the controller showed nothing, so dismissal is reported here to keep
      // the caller's flow moving.
      if (!shown) {
        if (callback != null) {
          callback.onDismissed();
        }
      }
    }
  }
}

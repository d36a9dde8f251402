/*
 * Shows an interstitial for an activity, first trying a mediated ad that the given loader has
 * already loaded and otherwise falling back to a built-in screen. On the mediated path it takes
 * the queue's current adapter once, destroys the others, and marks the queue as shown. It then
 * calls the adapter's show inside a try, so a network that throws counts as a failure. On success
 * it posts a timeout task to the main thread and completes the tracker entry for the loader's
 * cache key. When nothing was shown, options.type and random draws choose between the default
 * screen, an app popup, or a skipped-interstitial request.
 */
package app.interstitial;

import android.app.Activity;
import android.util.Log;

import ads.core.AdListener;
import app.core.UiUtils;
import mediation.AdapterQueue;
import mediation.AdapterUtils;
import mediation.FailureReason;
import mediation.InterstitialLoader;
import mediation.InterstitialShowTimeout;
import mediation.MediatedInterstitial;
import mediation.MediationTracker;
import proto.Placement;

public final class InterstitialShowTask implements Runnable {

  public final Activity activity;
  public final boolean allowAd;
  public final InterstitialOptions options;
  public final Placement placement;
  public final AdListener listener;
  public final InterstitialLoader loader;
  public final double skipRate;

  public InterstitialShowTask(Activity activity, boolean allowAd, InterstitialOptions options,
      InterstitialController.ListenerWrapper listener, InterstitialLoader loader,
      double skipRate, Placement placement) {
    this.activity = activity;
    this.allowAd = allowAd;
    this.options = options;
    this.listener = listener;
    this.loader = loader;
    this.skipRate = skipRate;
    this.placement = placement;
  }

  public final void run() {
    // This stays false unless a mediated adapter reports a successful show, and that is what lets
    // the fallback below run.
    boolean handled = false;
    if (loader != null && !loader.destroyed) {
      AdapterQueue adapterQueue = loader.adapterQueue;
      MediatedInterstitial selected = null;
      // Once shown is set, a later run on the same queue selects nothing and goes straight to the
      // fallback screens.
      if (!adapterQueue.shown && adapterQueue.current != null) {
        // Release every other loaded adapter before showing the selected one
        for (MediatedInterstitial other : adapterQueue.adapters) {
          if (other != adapterQueue.current) {
            other.destroy();
          }
        }
        adapterQueue.shown = true;
        selected = adapterQueue.current;
      }
      // Only a LOADED adapter is shown, and its state moves to OPENING before the network call is
      // made.
      if (selected != null && selected.state == MediatedInterstitial.State.LOADED) {
        selected.state = MediatedInterstitial.State.OPENING;
        Log.println(Log.DEBUG, "AppBrain",
            new StringBuilder("Showing mediated interstitial from ")
                .append(AdapterUtils.networkName(selected.config.getNetwork())).toString());
        AdapterUtils.InterstitialHolder holder = selected.adapter;
        boolean showInterstitial;
        try {
          showInterstitial = holder.adapter.showInterstitial();
        } catch (Throwable error) {
          Log.println(Log.INFO, "AppBrain",
              new StringBuilder("Error showing interstitial: ")
                  .append(AdapterUtils.networkName(holder.format)).append(", ").append(error)
                  .toString());
          // An exception from the network is handled the same way as a false return.
          showInterstitial = false;
        }
        if (showInterstitial) {
          UiUtils.postToMainDelayed(new InterstitialShowTimeout(selected), selected.showTimeout);
          handled = true;
        } else {
          // The adapter is told the open failed, and handled stays false so a fallback screen is
          // still shown.
          selected.onOpenFailed(FailureReason.ERROR);
        }
        if (handled) {
          MediationTracker.getInstance().complete(loader.cacheKey);
        }
      }
    }
    if (!handled) {
      int type = options.type;
      // Type 2 always gets the default screen and type 3 always gets the app popup; any other type
      // goes through the random choices below.
      if (type == 2) {
        ViewUtils.showDefault(activity, allowAd, options, listener, placement);
      } else if (type == 3) {
        ViewUtils.showAppPopup(activity, allowAd, options, listener);
      } else if (Math.random() < skipRate) {
        ViewUtils.Request request = new ViewUtils.Request(options,
            placement == null ? Placement.SKIPPED_INTERSTITIAL : placement);
        request.listener = listener;
        ViewUtils.showRequest(activity, request);
      } else {
        // The remaining calls show the app popup with the remote "apppopup" chance, which defaults
        // to 0.05; otherwise they show the default screen.
        double appPopupChance = RemoteSettings.getDouble("apppopup", 0.05d);
        if (Math.random() < appPopupChance) {
          ViewUtils.showAppPopup(activity, allowAd, options, listener);
        } else {
          ViewUtils.showDefault(activity, allowAd, options, listener, placement);
        }
      }
    }
  }
}

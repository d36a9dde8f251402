/*
 * Builds an InterstitialBuilder from the config and runs AttachActivityTask on the calling thread
 * before reading the builder's controller. It then shows with no frequency limit, the remote
 * "iskip" skip rate (0 when unset) and no placement.
 */
package app.interstitial;

import android.content.Context;

import ads.core.AdConfig;
import ads.core.AttachActivityTask;
import ads.core.InterstitialBuilder;

/**
 * Shows an SDK interstitial with the given options on the context's activity.
 */
public final class InterstitialLauncher {
  /** False when none could be shown. */
  public static boolean showInterstitial(Context context, AdConfig config) {
    InterstitialBuilder builder = new InterstitialBuilder(config);
    new AttachActivityTask(builder, context).run();
    return builder.controller.get().showInterstitial(context, null, RemoteSettings.getDouble("iskip", 0.0), null);
  }
}

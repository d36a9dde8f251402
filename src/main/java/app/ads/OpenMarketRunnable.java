/*
 * Handles a click on a promoted app by opening a link built from the clicked entry. With an
 * overlay template and a context that resolves to an Activity, the filled-in link goes to
 * PlayStoreRedirector together with a tracker kept on the shared config. Otherwise the href
 * template, or a market URL built from the package, is opened through a VIEW intent. onFinished
 * runs afterwards in both paths, even when starting the intent failed.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Iterator;

import com.zalnonex.ads.IconAdLoader;

import app.core.SignatureChecker;
import app.core.UiUtils;
import app.core.UpgradeDialog;

import app.interstitial.PlayStoreRedirector;

/**
 * Opens the link of a promoted app, either through the interstitial router or in the app market.
 */
public final class OpenMarketRunnable implements Runnable {

  public final Context context;
  public final IconAdLoader.AdEntry clickInfo;
  public final IconAdLoader.AdItem target;
  public final String source;
  public final String campaign;
  public final Runnable onFinished;
  public final IconAdLoader.AdConfig config;

  public OpenMarketRunnable(IconAdLoader.AdConfig config,
                            Context context,
                            IconAdLoader.AdEntry clickInfo,
                            IconAdLoader.AdItem target,
                            String source,
                            String campaign,
                            Runnable onFinished) {
    this.config = config;
    this.context = context;
    this.clickInfo = clickInfo;
    this.target = target;
    this.source = source;
    this.campaign = campaign;
    this.onFinished = onFinished;
  }

  @Override
  public void run() {
    Activity activity = UiUtils.findActivity(context);

    String adUrl = clickInfo.overlay;
    // The overlay route needs an Activity. Without one, the direct market link is used even when
    // an overlay template exists.
    if (adUrl != null && activity != null) {
      // Fill in the placeholders of the link template.
      String packageName = target.packageName;
      String url =
              adUrl.replace("__CAMPAIGN__", campaign)
                      .replace("__SRC__", source)
                      .replace("__TARGET__", packageName);
      // The tracker is created once and then reused by later clicks that share this config object.
      if (config.tracker == null) {
        config.tracker = new PlayStoreRedirector.ClickInfo(false, null, null, null, 0);
      }

      // Route the link.
      PlayStoreRedirector.openAdUrl(activity, url, config.tracker);
    } else {
      String marketUrl = clickInfo.href;
      String packageName = target.packageName;
      // Without an href template, the URL is derived from the target package, with source acting
      // as the referring package.
      String url =
              (marketUrl == null)
                      ? buildMarketUrlForPackage(context, packageName, source, campaign)
                      : marketUrl
                      .replace("__CAMPAIGN__", campaign)
                      .replace("__SRC__", source)
                      .replace("__TARGET__", packageName);

      // Open the link in the default (PlayStore) app.
      try {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // Without an activity the market needs a task of its own.
        intent.addFlags(activity == null ? Intent.FLAG_ACTIVITY_NEW_TASK : 0);
        context.startActivity(intent);
      } catch (Exception ignored) {
        // A failure to start the intent, such as no app handling the URL, only shows a short
        // toast.
        Toast.makeText(context, "Sorry, there was an error starting Google Play.", Toast.LENGTH_SHORT)
             .show();
      }
    }

    // Run a callback if it was provided.
    if (onFinished != null) {
      onFinished.run();
    }
  }

  private static String buildMarketUrlForPackage(
          Context context, String toPackage, String fromPackage, String campaign) {
    // Packages matching one of SignatureChecker.KNOWN_PACKAGE_PREFIXES get the upgrade-aware link
    // below; others get a plain market link.
    boolean hasKnownPrefix = false;
    Iterator<String> iterator = SignatureChecker.KNOWN_PACKAGE_PREFIXES.iterator();
    while (iterator.hasNext()) {
      if (toPackage.startsWith(iterator.next())) {
        hasKnownPrefix = true;
        break;
      }
    }
    if (!hasKnownPrefix) {
      return ("market://details?id=" + toPackage)
              + referrerFromPackage(fromPackage)
              + campaign;
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The stored apgintrs value picks the link. "1" uses UpgradeDialog.buildUrl with the last
    // package segment and an _i1 campaign suffix, "0" appends _i0, and any other or unset value
    // keeps the campaign. For example, com.x.pro with "1" passes "pro".
    String upgradeFrom = prefs.getString("apgintrs", null);
    if (TextUtils.equals(upgradeFrom, "1")) {
      return UpgradeDialog.buildUrl(
              toPackage.substring(toPackage.lastIndexOf('.') + 1),
              fromPackage,
              campaign + "_i1");
    } else {
      if (TextUtils.equals(upgradeFrom, "0")) {
        campaign = campaign + "_i0";
      }
      return ("market://details?id="
              + toPackage)
              + referrerFromPackage(fromPackage)
              + campaign;
    }
  }

  private static String referrerFromPackage(String source) {
    // The utm fields are already percent-encoded (%3D is '=', %26 is '&'), and callers append the
    // campaign right after utm_campaign%3D.
    return "&referrer=utm_source%3D"
            + source
            + "%26utm_medium%3Dscmref%26utm_campaign%3D";
  }


}

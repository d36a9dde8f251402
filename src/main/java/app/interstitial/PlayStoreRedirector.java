package app.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.core.AppContext;
import app.core.PackageUtil;
import core.PlayStoreInfo;
import app.core.Preconditions;
import proto.Placement;

import com.appbrain.AppBrainActivity;

import java.io.Serializable;

/**
 * Utility to help open Play Store urls.
 */
public final class PlayStoreRedirector {
  /**
   * A link counts as a Play Store link only if it starts with one of these, compared
   * case-sensitively.
   */
  public static final String[] playStorePrefixes =
      new String[] {"market://", "http://play.google.com", "https://play.google.com",
          "http://market.android.com", "https://market.android.com",};

  public static void logRedirect(long clickId, int redir, String link, ClickInfo clickInfo) {
    if (!clickInfo.trackable) {
      return;
    }

    EventLogger eventLogger = EventLogger.EventLoggerHolder.instance;
    eventLogger.logEvent(clickInfo.packageName, 8, clickInfo.referrerTag,
        "t=" + clickId + "&redir=" + redir + "&url=" + link, false);
    AlarmJobScheduler.scheduleWithInterval(0);
  }

  /**
   * Used for store links that don't name the expected package: opens that package's details page
   * instead. Returns false for a null clickInfo or skipRedirect, so the caller continues with its
   * own handling.
   */
  public static boolean handleInvalidUrl(Activity activity, String link, ClickInfo clickInfo) {
    if (clickInfo == null) {
      return false;
    }

    StatsLog.LogEvent logEvent = new StatsLog.LogEvent(11, "handle_invalid_url");
    logEvent.setMessage(link + " " + clickInfo.packageName);
    logEvent.send();

    // A negative store version is treated as no Play Store.
    boolean hasPlayStore = PlayStoreInfo.version.get().intValue() >= 0;
    if (clickInfo.trackable && hasPlayStore) {
      EventLogger.EventLoggerHolder.instance.logEvent(
          clickInfo.packageName, 5, clickInfo.referrerTag, link, false);
      AlarmJobScheduler.scheduleWithInterval(0);
    }
    if (clickInfo.skipRedirect) {
      return false;
    }
    // %3D and %26 encode "=" and "&", so the whole campaign string stays inside the single
    // referrer parameter.
    Uri uri = Uri.parse("market://details?id=" + clickInfo.packageName + "&referrer="
        + "utm_source" + "%3D" + "appbrain" + "%26" + "utm_medium" + "%3D" + "promoted" + "%26"
        + "utm_campaign" + "%3D" + "appbrain_cpi");
    // Tries the store app first, then any app that accepts market: links.
    if (openPlayStoreUri(activity, uri) || startViewIntent(activity, uri)) {
      return true;
    }
    // Without a store, an in-app screen is shown and the click still counts as handled.
    if (!hasPlayStore) {
      new StatsLog.LogEvent(12, "start_no_play_activity").send();
      ViewUtils.showRequest(activity, new ViewUtils.Request(new InterstitialOptions(),
          Placement.NO_PLAY_STORE));
      return true;
    }
    return false;
  }

  /**
   * Try to handle the redirect directly.
   *
   * @param activity The activity for which the redirect was initiated.
   * @param link The link pointing to the app-store.
   * @param clickId The id of the click, for tracking purposes.
   * @param redir Number of times a redirect has occurred, for tracking purposes.
   * @return True if the redirect was successful.
   */
  public static boolean handleRedirect(Activity activity, String link, ClickInfo clickInfo,
      long clickId, int redir) {
    Uri uri = Uri.parse(link);
    // If the uri starts with a market uri, try to parse the id. If the uri doesn't contain a valid
    // link which can be opened directly, try to handle it as invalid uri.
    boolean marketUri = false;
    for (int i = 0, len = playStorePrefixes.length; i < len; i++) {
      if (link.startsWith(playStorePrefixes[i])) {
        marketUri = true;
        break;
      }
    }
    // If handleInvalidUrl returns false, execution falls through to the normal attempts below.
    if (marketUri && !containsPackageName(uri, clickInfo.packageName)
        && handleInvalidUrl(activity, link, clickInfo)) {
      return true;
    }
    if (openPlayStoreUri(activity, uri)) {
      logRedirect(clickId, redir, link, clickInfo);
      return true;
    }
    // http(s) links are never handed to a browser here. False lets the caller show the redirect
    // screen instead.
    if (!isHttpUrl(link) && startViewIntent(activity, uri)) {
      return true;
    }
    return false;
  }

  /**
   * Try to open the uri in the Play Store if it is a Play Store uri.
   *
   * @param activity The activity which wants to open the Play Store uri, used as the context to
   * start the activity.
   * @param uri The uri to open.
   * @return True if the uri was a Play Store uri that has been opened, false if it wasn't a Play
   * Store uri or if the opening failed.
   */
  public static boolean openPlayStoreUri(Activity activity, Uri uri) {
    try {
      String uriString = uri.toString();
      boolean playStoreUri = false;
      for (int i = 0, len = playStorePrefixes.length; i < len; i++) {
        if (uriString.startsWith(playStorePrefixes[i])) {
          playStoreUri = true;
          break;
        }
      }
      if (!playStoreUri) {
        return false;
      }

      String storePackage = PackageUtil.findMarketActivity(21600000L);
      if (storePackage == null) {
        return false;
      }
      Context context = activity == null ? AppContext.appContext : activity;
      Intent intent = new Intent(Intent.ACTION_VIEW);
      addLaunchFlags(activity, intent);
      intent.setData(uri);
      // The explicit component makes only the store app handle the link, even https links that
      // browsers also accept.
      intent.setClassName("com.android.vending", storePackage);
      context.startActivity(intent);
      StatsLog.LogEvent logEvent = new StatsLog.LogEvent(11, "open_playstore");
      logEvent.setMessage(uri.toString());
      logEvent.send();
      return true;
    } catch (Exception e) {
      StatsLog.LogEvent logEvent = new StatsLog.LogEvent(12, "open_playstore");
      logEvent.setMessage(e.getMessage());
      logEvent.send();
    }
    return false;
  }

  /**
   * Let another application handle the uri.
   *
   * @param activity The activity in charge of handling the uri.
   * @param uri The uri to handle.
   * @return True if some other application handled the uri.
   */
  public static boolean startViewIntent(Activity activity, Uri uri) {
    try {
      Context context = activity == null ? AppContext.appContext : activity;
      Intent intent = new Intent(Intent.ACTION_VIEW);
      addLaunchFlags(activity, intent);
      intent.setData(uri);
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      // Ignored.
    }
    return false;
  }

  /**
   * Let another application handle the uri.
   *
   * @param activity The activity in charge of handling the uri.
   * @param uri The uri to handle.
   */
  public static void openAdUrl(Activity activity, String uri, ClickInfo clickInfo) {
    // directOpen skips both the store handling and the redirect screen. The result of
    // startViewIntent is ignored.
    if (clickInfo.directOpen) {
      StatsLog.LogEvent logEvent = new StatsLog.LogEvent(11, "open_no_redirectscreen");
      logEvent.setMessage(uri);
      logEvent.send();
      startViewIntent(activity, Uri.parse(uri));
    } else if (!handleRedirect(activity, uri, clickInfo, 0L, 0)) {
      StatsLog.LogEvent logEvent = new StatsLog.LogEvent(11, "open_redirectscreen");
      logEvent.setMessage(uri);
      logEvent.send();
      Bundle bundle = new Bundle();
      bundle.putString("screen", "redirect");
      bundle.putString("url", uri);
      // The redirect screen receives the url and the serializable ClickInfo under "clk".
      bundle.putSerializable("clk", clickInfo);
      AppBrainActivity.start(activity, bundle);
    }
  }

  private static boolean containsPackageName(Uri uri, String packageName) {
    try {
      // A uri without a query fails here; the exception is caught and treated as no match. Any
      // parameter value matches, not only id, compared case-insensitively, e.g.
      // "id=com.example.app&x=1".
      String[] queryParams = uri.getQuery().split("&");
      for (int i = 0, len = queryParams.length; i < len; i++) {
        String[] entry = queryParams[i].split("=", 2);
        if (entry.length == 2 && entry[1].equalsIgnoreCase(packageName)) {
          return true;
        }
      }
    } catch (RuntimeException e) {
      // Parsing the query failed, treat as not containing the package name.
    }
    return false;
  }

  public static void addLaunchFlags(Activity activity, Intent intent) {
    // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK.
    if (activity == null) {
      Preconditions.fail(
          "Try to prevent this. It can cause app recreation, which can interfere "
              + "with AppBrainScreenEvents.");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      return;
    }
    // A finishing activity is only reported; the intent is left unchanged.
    if (activity.isFinishing()) {
      Preconditions.fail(
          "Try to prevent opening an AppBrainActivity on a finishing activity.");
    }
  }

  /**
   * Case-sensitive: "HTTP:" does not match.
   */
  public static boolean isHttpUrl(String url) {
    return url.startsWith("http:") || url.startsWith("https:");
  }

  /**
   * Returns the first value whose key matches case-insensitively. Each pair is split on its first
   * "=" only, so key "a" in "a=b=c" gives "b=c". Values are not URL-decoded.
   */
  public static String getQueryParam(String queryString, String key) {
    String[] queryParams = queryString.split("&");
    for (int i = 0, len = queryParams.length; i < len; i++) {
      String[] entry = queryParams[i].split("=", 2);
      if (entry.length == 2 && entry[0].equalsIgnoreCase(key)) {
        return entry[1];
      }
    }
    return null;
  }

  public static final class ClickInfo implements Serializable {
    public final boolean trackable;
    public final String packageName;
    public final String referrerTag;
    public final String campaign;
    public final boolean skipRedirect;
    public final boolean directOpen;

    public ClickInfo(boolean trackable, String packageName, String referrerTag, String campaign,
        int flags) {
      this.trackable = trackable;
      this.packageName = packageName;
      this.referrerTag = referrerTag;
      this.campaign = campaign;
      // Bit 1 sets skipRedirect and bit 2 sets directOpen; flags 3 sets both.
      this.skipRedirect = (flags & 1) == 1;
      this.directOpen = (flags & 2) == 2;
    }
  }
}

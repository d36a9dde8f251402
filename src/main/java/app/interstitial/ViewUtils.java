/*
 * Each show method builds an argument bundle through args, which holds the screen name, the
 * options and the listener's id from EventListeners. It may also add the placement id under "src",
 * then hands the bundle to show. show records the bundle in shownViews, then either posts a
 * ShowFragmentRunnable to open the screen in a dialog or starts AppBrainActivity with it; the
 * offer wall always opens in a dialog. The remaining helpers build and style those screens' views
 * and check connectivity.
 */
package app.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import ads.core.AdListener;
import app.core.AppContext;
import app.core.UiUtils;
import com.appbrain.AppBrainActivity;
import proto.Placement;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the SDK's screens (interstitial, app popup, offer wall) in a dialog over the activity, or
 * in AppBrainActivity, and the view helpers they share.
 */
public final class ViewUtils {
  /** The screens' argument bundles, in the order they were shown. */
  public static final List shownViews = new ArrayList();

  /** An offer wall to show: its options, why it is shown, and who hears its events. */
  public static final class Request {
    public final InterstitialOptions options;
    public final Placement reason;
    /**
     * Not final and not set by the constructor, so it stays null unless it is assigned before
     * showRequest.
     */
    public AdListener listener;

    public Request(InterstitialOptions options, Placement reason) {
      this.options = options;
      this.reason = reason;
    }
  }

  public static void showDefault(Activity activity, boolean inDialog, InterstitialOptions options,
      AdListener listener, Placement reason) {
    Bundle args = args("interstitial", options, listener);
    // With no reason, the bundle carries no "src" key at all.
    if (reason != null) {
      args.putInt("src", reason.id);
    }
    show(activity, inDialog, args);
  }

  public static void showAppPopup(Activity activity, boolean inDialog, InterstitialOptions options,
      AdListener listener) {
    show(activity, inDialog, args("app_popup", options, listener));
  }

  /** The offer wall; without a request, a direct one with default options. */
  public static void showRequest(Activity activity, Request request) {
    if (request == null) {
      // A default request has a null listener, which args then passes to
      // EventListeners.addListener.
      request = new Request(new InterstitialOptions(), Placement.DIRECT);
    }
    Bundle args = args("offerwall", request.options, request.listener);
    // Unlike showDefault, the placement id is always added, so a request needs a non-null reason.
    args.putInt("src", request.reason.id);
    show(activity, true, args);
  }

  private static Bundle args(String screen, InterstitialOptions options, AdListener listener) {
    Bundle args = new Bundle();
    args.putString("screen", screen);
    args.putSerializable("intlop", options);
    // Only the int id that EventListeners returns goes into the bundle, not the listener itself.
    args.putInt("aid", EventListeners.addListener(listener));
    return args;
  }

  private static void show(Activity activity, boolean inDialog, Bundle args) {
    // Recorded before the path is chosen, so bundles shown either way are kept, in call order.
    shownViews.add(args);
    if (inDialog) {
      // Posted through runOnMain so that the dialog screen is built on the UI thread, whatever
      // thread called show.
      UiUtils.runOnMain(new ShowFragmentRunnable(activity, args));
    } else {
      AppBrainActivity.start(activity, args);
    }
  }

  /** The content centred in a full-size layout, with the overlay (may be null) above it. */
  public static RelativeLayout createContainer(View content, View overlay) {
    RelativeLayout container = new RelativeLayout(content.getContext());
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    container.addView(content, params);
    if (overlay != null) {
      // The overlay gets its own centred params and is added after the content, so it draws on
      // top.
      RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(params);
      overlayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      container.addView(overlay, overlayParams);
    }
    return container;
  }

  /** Dims what lies behind a screen's dialog. */
  public static void styleDialog(Dialog dialog) {
    // 0x99000000 is black at alpha 0x99, which is 153 of 255, or about sixty percent opaque.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
  }

  /** The tag as a URL query value; null when there is none. */
  public static String encodeTag(String tag) {
    // Example: "a b" becomes "a%20b", while null and "" both give null.
    return TextUtils.isEmpty(tag) ? null : Uri.encode(tag);
  }

  public static boolean isOnline() {
    ConnectivityManager manager = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing ConnectivityManager and the lack of an active network both count as offline.
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}

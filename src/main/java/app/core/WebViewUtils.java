/*
 * Creates WebViews without letting a construction failure escape, and turns on JavaScript and DOM
 * storage for a given view.
 */
package app.core;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WebViewUtils {
  /** A new WebView, or null where the system cannot make one. */
  public static WebView createWebView(Context context) {
    try {
      return new WebView(context);
    } catch (Exception e) {
      Preconditions.logWarning("createWebView", e);
      return null;
    }
  }

  public static void applyDefaults(WebView webView) {
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
  }
}

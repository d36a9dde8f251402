/*
 * createView reads the url and the click info from its arguments and builds a white layout holding
 * a spinner, a hidden offline notice and the hidden web view. It then schedules a
 * RedirectTimeoutTask and starts loading the url. Every redirect the web view meets goes to
 * PlayStoreRedirector.handleRedirect, and once that accepts one, the timeout is cancelled and the
 * screen closes. The timeout task and the reload button's listener both hold this screen, and
 * onDestroyed releases the timer and the web view.
 */
package app.interstitial;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.UiUtils;

/**
 * Follows an ad's click link through its redirects in a hidden web view until it reaches the
 * store, which then opens; after a timeout the link is handled as invalid, or, offline, a notice
 * with a reload button shows.
 */
public final class RedirectScreen extends Screen {
  public WebView webView;
  public View noInternetView;
  public PlayStoreRedirector.ClickInfo clickInfo;
  public boolean timedOut;
  public RedirectTimeoutTask timeoutTask;
  /**
   * Taken once when the screen is built and passed with every redirect, so all redirects of one
   * click share the same id.
   */
  public final long clickId = SystemClock.elapsedRealtime();
  public int redirects;

  public RedirectScreen(ScreenHost host) {
    super(host);
  }

  @Override
  public View createView(Bundle arguments, Bundle savedInstanceState) {
    String url = arguments.getString("url");
    clickInfo = (PlayStoreRedirector.ClickInfo) arguments.getSerializable("clk");
    webView = new WebView(getActivity());
    webView.setVisibility(View.GONE);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String link) {
        // Counted before the check, so the first redirect is passed as 1.
        redirects++;
        if (!isFinished() && PlayStoreRedirector.handleRedirect(getActivity(), link, clickInfo, clickId, redirects)) {
          cancelTimeout();
          close();
          // True stops the web view from loading the link itself; false lets it follow the
          // redirect.
          return true;
        }
        return false;
      }
    });
    LinearLayout layout = new LinearLayout(themedContext);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackgroundColor(Color.WHITE);
    layout.addView(new ProgressBar(themedContext));
    LinearLayout offline = new LinearLayout(themedContext);
    offline.setOrientation(LinearLayout.VERTICAL);
    TextView notice = new TextView(themedContext);
    notice.setText("You are not connected to the internet");
    offline.addView(notice);
    Button reload = new Button(themedContext);
    reload.setText("Reload");
    reload.setOnClickListener(new ReloadClickListener(this));
    offline.addView(reload);
    offline.setVisibility(View.GONE);
    noInternetView = offline;
    layout.addView(offline);
    layout.addView(webView);
    timeoutTask = new RedirectTimeoutTask(this, url);
    // The delay comes from the "redirto" setting, with 10000 as its fallback. It is scheduled
    // before loading starts, so a load that never reaches the store still ends.
    UiUtils.postToMainDelayed(timeoutTask, RemoteSettings.getLong("redirto", 10000L));
    webView.loadUrl(url);
    return layout;
  }

  public void cancelTimeout() {
    if (timeoutTask != null) {
      // Removing the callback and nulling the field make a second call a no-op, as when
      // onDestroyed runs after a close.
      UiUtils.mainHandler.removeCallbacks(timeoutTask);
      timeoutTask = null;
    }
  }

  public boolean isFinished() {
    return isHostClosed();
  }

  @Override
  public void onDestroyed() {
    cancelTimeout();
    webView.destroy();
  }

  @Override
  public String getScreenName() {
    return "redirect";
  }
}

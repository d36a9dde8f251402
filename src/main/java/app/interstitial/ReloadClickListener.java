/*
 * Reloads the current page of the redirect screen's web view on each click.
 */
package app.interstitial;

import android.view.View;

public final class ReloadClickListener implements View.OnClickListener {
  private final RedirectScreen screen;

  public ReloadClickListener(RedirectScreen screen) {
    this.screen = screen;
  }

  @Override public void onClick(View view) {
    screen.webView.reload();
  }
}

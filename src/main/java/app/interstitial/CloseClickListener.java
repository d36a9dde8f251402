/*
 * Logs a "no_clicked" event with code 16, then closes the interstitial screen it was built for.
 */
package app.interstitial;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
  private final InterstitialScreen screen;

  public CloseClickListener(InterstitialScreen screen) {
    this.screen = screen;
  }

  @Override public void onClick(View v) {
    new StatsLog.LogEvent(16, "no_clicked").send();
    screen.close();
  }
}

package app.interstitial;

import android.view.View;

/**
 * Delegate with onClick method that sends onTargetClicked call.
 */
public final class ClickDelegate implements View.OnClickListener {
  public final InterstitialScreen target;

  public ClickDelegate(InterstitialScreen target) {
    this.target = target;
  }

  @Override
  public final void onClick(View v) {
    // Every click is forwarded to the static handler, whichever view was clicked.
    InterstitialScreen.onTargetClicked(target);
  }
}

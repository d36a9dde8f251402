/*
 * Click listener that closes the given InlineAdView on any click.
 */
package app.interstitial;

import android.view.View;

/**
 * OnClickListener that delegates to an InlineAdView.
 */
public final class DelegatingClickListener implements View.OnClickListener {
  public DelegatingClickListener(InlineAdView target) {
    this.target = target;
  }

  public final InlineAdView target;

  @Override
  public void onClick(View view) {
    target.close();
  }
}

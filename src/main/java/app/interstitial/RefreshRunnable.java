/*
 * Refreshes PromoFeatures with the application context, passing false as the flag.
 */
package app.interstitial;

import app.core.AppContext;

public final class RefreshRunnable implements Runnable {
  @Override public void run() {
    PromoFeatures.instance.refresh(AppContext.get(), false);
  }
}

/*
 * Creates one session and gives it the handler that hears load results; the session itself is
 * never replaced.
 */
package ads.core;

import app.interstitial.AdCallbacks;

/** The loading of one SDK banner view, with its current session. */
public final class AdFlow {
  public final AdSession session = new AdSession();

  public AdFlow(AdCallbacks.Handler handler) {
    session.callbackHandler = handler;
  }
}

/*
 * A mutable holder for one banner request. The builder is filled before loading starts, and task
 * stays null until a load is set.
 */
package ads.core;

import app.interstitial.AdCallbacks;
import app.interstitial.LoadOptions;
import app.interstitial.LoadTask;

/** One banner request: who hears the result, the options it is made with and its running load. */
public final class AdSession {
  public AdCallbacks.Handler callbackHandler;
  public final LoadOptions.Builder optionsBuilder = new LoadOptions.Builder();
  public LoadTask task;
}

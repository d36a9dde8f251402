/*
 * Declares a sub-interface of InterstitialManager.EventFilter that adds no methods.
 */
package app.interstitial;

/** Interstitial event filters that look at the time. */
public final class EventFilters {
  public interface EventFilter extends InterstitialManager.EventFilter {
  }
}

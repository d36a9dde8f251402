/*
 * Only a marker sub-interface of the event filter; it adds no methods.
 */
package app.interstitial;

/** Interstitial event filters that look at the activity. */
public final class ActivityFilters {
  public interface ActivityMatcher extends InterstitialManager.EventFilter {
  }
}

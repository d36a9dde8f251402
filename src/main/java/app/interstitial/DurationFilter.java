/*
 * Event filter that accepts an interstitial event only once sinceMillis reaches the event's delay,
 * with a floor of 5000 ms.
 */
package app.interstitial;

import proto.InterstitialEvent;

public final class DurationFilter implements EventFilters.EventFilter {
  public final long sinceMillis;

  public DurationFilter(long sinceMillis) {
    this.sinceMillis = sinceMillis;
  }

  @Override
  public boolean accept(InterstitialEvent event) {
    // Only trigger case 2 carries a Delay; other events are checked against the default Delay.
    // With a delay of 8000, sinceMillis 6000 is rejected and 9000 is accepted.
    InterstitialEvent.Delay delay = event
        .triggerCase == 2 ? (InterstitialEvent.Delay) event
        .trigger : InterstitialEvent.Delay.DEFAULT_INSTANCE;
    // At least 5000 ms, or the configured duration if that is longer
    long millis = delay.delayMillis;
    if (sinceMillis < Math.max(millis, 5000L)) {
      return false;
    }
    return true;
  }
}

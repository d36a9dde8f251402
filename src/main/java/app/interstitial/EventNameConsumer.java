/*
 * Sends the received value, which must be a String, to analytics as a screen view, initializing
 * analytics first.
 */
package app.interstitial;

import analytics.Analytics;
import app.core.ValueConsumer;

public final class EventNameConsumer implements ValueConsumer {

  @Override public void accept(Object value) {
    String eventName = (String) value;
    Analytics.init();
    Analytics.instance.trackScreenView(eventName);
  }
}

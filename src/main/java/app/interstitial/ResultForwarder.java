/*
 * Takes each Screen value it receives and passes that screen's name on to the wrapped consumer.
 */
package app.interstitial;

import app.core.ValueConsumer;

public final class ResultForwarder implements ValueConsumer {

  public final ValueConsumer delegate;

  public ResultForwarder(EventNameConsumer consumer) {
    this.delegate = consumer;
  }

  public final void accept(Object obj) {
    delegate.accept(((Screen) obj).getScreenName());
  }
}

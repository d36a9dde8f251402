/*
 * Submits an EventBatch with enabled set to true, built from the owner's builder, then asks the
 * owner to flush after 10000 ms.
 */
package app.interstitial;

import proto.EventBatch;
import proto.GeneratedMessageBuilder;

public final class ProtoUpdateRunnable implements Runnable {
  public final boolean enabled;
  public final MetricsReporter owner;
  public final long delayMillis;

  public ProtoUpdateRunnable(MetricsReporter owner) {
    this.owner = owner;
    this.enabled = true;
    this.delayMillis = 10000L;
  }

  @Override public void run() {
    GeneratedMessageBuilder.Builder<EventBatch> protoBuilder = MetricsReporter.createBuilder(owner);
    // The field writes below go straight to the builder's instance, so copyOnWrite has to come
    // first.
    protoBuilder.copyOnWrite();
    EventBatch info = protoBuilder.instance;
    info.bitField0 |= 4;
    info.enabled = enabled;

    MetricsReporter.submit(protoBuilder.build());

    owner.flush(delayMillis);
  }
}

/*
 * Sends one error record after the fact: run builds an ErrorReport carrying the given name as its
 * tag and the given type, wraps it in an EventBatch obtained from the reporter, submits the batch
 * and then asks the reporter to flush with a fixed delay.
 */
package app.interstitial;

import java.util.Objects;
import java.util.List;
import proto.ErrorReport;
import proto.EventBatch;
import proto.GeneratedMessageBuilder;

public final class DelayedRecordTask implements Runnable {
  public final MetricsReporter reporter;
  public final String name;
  public final int type;
  public final long delayMs;

  public DelayedRecordTask(MetricsReporter reporter, String name, int type) {
    // The delay is always 10000 ms; no constructor argument can change it.
    this.delayMs = 10000L;
    this.reporter = reporter;
    this.name = name;
    this.type = type;
  }

  @Override
  public final void run() {
    ErrorReport.Builder entryBuilder = ErrorReport.newBuilder();
    entryBuilder.copyOnWrite();
    ErrorReport entry = entryBuilder.instance;
    // A null name throws here, before any batch is built or submitted.
    Objects.requireNonNull(name);
    // Bit 8 marks the tag as set; bit 2 below marks type.
    entry.bitField |= 8;
    entry.tag = name;
    // The instance is fetched again after each copyOnWrite rather than reusing the earlier
    // reference.
    entryBuilder.copyOnWrite();
    entry = entryBuilder.instance;
    entry.bitField |= 2;
    entry.type = type;
    GeneratedMessageBuilder.Builder<EventBatch> batchBuilder = MetricsReporter.createBuilder(this.reporter);
    batchBuilder.copyOnWrite();
    EventBatch batch = batchBuilder.instance;
    List<ErrorReport> records = batch.events;
    // copyOnWrite gave the batch its own list.
    records.add(entryBuilder.build());
    MetricsReporter.submit(batchBuilder.build());
    this.reporter.flush(this.delayMs);
  }
}

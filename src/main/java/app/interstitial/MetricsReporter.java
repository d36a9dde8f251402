/*
 * Keeps one pending EventBatch, which is replaced as a whole. report hands each built ErrorReport
 * to an EventAppendTask on a single-thread scheduler, and flush schedules send at most once at a
 * time. send swaps the batch for an empty one and posts it through AdFactory under the action
 * "mr". Tasks queued on the executor run one at a time, so an append and a send never overlap
 * there.
 */
package app.interstitial;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import proto.ErrorReport;
import proto.EventBatch;
import proto.GeneratedMessageBuilder;

/**
 * Collects the ad SDK's error and metrics reports in one EventBatch on its own thread, and sends
 * the batch to the ad server (action "mr") once the delay after an addition has passed.
 */
public final class MetricsReporter {
  public static MetricsReporter instance;
  /**
   * One thread runs every queued append and every scheduled send, in order.
   */
  public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  /** Reports left per tag; tags without an entry are not limited. */
  public final Map<String, Integer> counts = new HashMap<>();
  public EventBatch pending = EventBatch.DEFAULT_INSTANCE;
  public boolean flushScheduled;

  /**
   * Synchronized, so concurrent first calls still create a single shared reporter.
   */
  public static synchronized MetricsReporter getInstance() {
    if (instance == null) {
      instance = new MetricsReporter();
    }
    return instance;
  }

  /** A report of the type, stamped with the current time. */
  public static ErrorReport.Builder newReport(int type) {
    ErrorReport.Builder builder = ErrorReport.newBuilder();
    builder.copyOnWrite();
    builder.instance.bitField |= 6;
    builder.instance.type = type;
    builder.instance.timestamp = System.currentTimeMillis();
    return builder;
  }

  public void report(ErrorReport.Builder report) {
    // The report is built on the caller's thread; the 10000 ms is passed to EventAppendTask as its
    // delay.
    executor.submit(new EventAppendTask(this, report.build(), 10000L));
  }

  public static GeneratedMessageBuilder.Builder<EventBatch> createBuilder(MetricsReporter reporter) {
    return reporter.pending.toBuilder();
  }

  public static void submit(EventBatch batch) {
    // Replaces the whole pending batch, so a batch built from an older copy of pending drops
    // anything added to pending since that copy was made.
    getInstance().pending = batch;
  }

  /** Sends the batch after delayMs, unless a send is already due. */
  public void flush(long delayMs) {
    // Example: flush(10000) at time 0 schedules a send at 10000. A flush at 3000 finds the flag
    // set and is ignored, so both additions go out in one send. The flag clears when the send
    // runs.
    if (!flushScheduled) {
      flushScheduled = true;
      executor.schedule(this::send, delayMs, TimeUnit.MILLISECONDS);
    }
  }

  void send() {
    // The flag is cleared first, so a flush that arrives during the request schedules a new send.
    // The batch is swapped out before the request, so new reports start a fresh batch.
    flushScheduled = false;
    EventBatch batch = pending;
    pending = EventBatch.DEFAULT_INSTANCE;
    try {
      if (AdFactory.instance == null) {
        AdFactory.instance = new AdFactory();
      }
      AdFactory.instance.request(batch, "mr");
    } catch (IOException e) {
      // Lost with the batch; reports are best effort.
    }
  }
}

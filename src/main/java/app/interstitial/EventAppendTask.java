package app.interstitial;

import proto.ErrorReport;
import proto.EventBatch;
import proto.GeneratedMessageBuilder;

import java.util.List;

public final class EventAppendTask implements Runnable {
    public final MetricsReporter reporter;
    public final ErrorReport event;
    public final long delayMs;

    public EventAppendTask(MetricsReporter reporter, ErrorReport event, long delayMs) {
        this.reporter = reporter;
        this.event = event;
        this.delayMs = delayMs;
    }

    @Override
    public final void run() {
        // events with a tag are limited by the remaining count for that tag
        if ((event.bitField & 8) == 8) {
            Integer count = this.reporter.counts.get(event.tag);
            // Tags with no count entry are unlimited. With a count of 2, two events pass and the
            // third is dropped.
            if (count != null) {
                if (count <= 0) {
                    return;
                }

                this.reporter.counts.put(this.event.tag, count - 1);
            }
        }

        GeneratedMessageBuilder.Builder<EventBatch> builder = MetricsReporter.createBuilder(this.reporter);
        builder.copyOnWrite();
        EventBatch batch = builder.instance;
        List<ErrorReport> events = batch.events;
        // copyOnWrite gave the batch its own list.
        events.add(this.event);
        MetricsReporter.submit(builder.build());
        // Flushes only after the batch is submitted, passing delayMs.
        this.reporter.flush(this.delayMs);
    }
}

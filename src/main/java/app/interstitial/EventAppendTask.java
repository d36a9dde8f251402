package app.interstitial;

import proto.ErrorReport;
import proto.EventBatch;
import proto.GeneratedMessageBuilder;

import java.util.List;

public final class EventAppendTask implements Runnable {
    public final MetricsReporter store;
    public final ErrorReport event;
    public final long timestamp;

    public EventAppendTask(MetricsReporter store, ErrorReport event, long timestamp) {
        this.store = store;
        this.event = event;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        ErrorReport event = this.event;
        // events with a tag are limited by the remaining count for that tag
        if ((event.bitField & 8) == 8) {
            Integer count = (Integer) this.store.counts.get(event.tag);
            // Tags with no count entry are unlimited. With a count of 2, two events pass and the
            // third is dropped.
            if (count != null) {
                if (count <= 0) {
                    return;
                }

                this.store.counts.put(this.event.tag, count - 1);
            }
        }

        GeneratedMessageBuilder.Builder builder = MetricsReporter.createBuilder(this.store);
        builder.copyOnWrite();
        EventBatch batch = (EventBatch) builder.instance;
        List<ErrorReport> events = batch.events;
        // copyOnWrite gave the batch its own list.
        events.add(this.event);
        MetricsReporter.submit((EventBatch) builder.build());
        // Flushes only after the batch is submitted, passing the time the event was queued.
        this.store.flush(this.timestamp);
    }
}

package app.interstitial;

import proto.ErrorReport;
import proto.EventBatch;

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
        if ((event.bitField0 & 8) == 8) {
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

        y6.l_2.a_2 builder = MetricsReporter.createBuilder(this.store);
        builder.k();
        EventBatch batch = (EventBatch) builder.f;
        y6.n_2.e_2<ErrorReport> events = batch.events;
        // The list is copied before adding when it is not yet mutable.
        if (!((y6.c_2) events).e) {
            batch.events = y6.l_2.r(events);
        }

        ((y6.c_2) batch.events).add(this.event);
        MetricsReporter.submit((EventBatch) builder.i());
        // Flushes only after the batch is submitted, passing the time the event was queued.
        this.store.flush(this.timestamp);
    }
}

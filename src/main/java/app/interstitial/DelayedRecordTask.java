package app.interstitial;

import java.util.Objects;
import messages.RecordBatch;
import messages.RecordEntry;
import serialization.GeneratedMessageBuilder;
import serialization.ProtoArrayList;
import serialization.ProtoLists;

/**
 * Appends one named, typed entry to the logger's pending batch, records and flushes it, then calls
 * schedule with delayMs, always 10000.
 */
public final class DelayedRecordTask implements Runnable {
  public final ErrorLogger store;
  public final String name;
  public final int type;
  public final long delayMs;

  public DelayedRecordTask(ErrorLogger store, String name, int type) {
    this.delayMs = 10000L;
    this.store = store;
    this.name = name;
    this.type = type;
  }

  @Override
  public final void run() {
    GeneratedMessageBuilder.BuilderNested entryBuilder = RecordEntry.newBuilder();
    String name = this.name;
    // The instance is read only after copyOnWrite, and read again after each later call, so writes
    // go to the builder's current copy.
    entryBuilder.copyOnWrite();
    RecordEntry entry = (RecordEntry) entryBuilder.instance;
    // A null name throws here, before the shared batch is changed.
    Objects.requireNonNull(name);
    // Bit 4 marks name as set; bit 2 below marks type.
    entry.presenceBits |= 4;
    entry.name = name;
    int type = this.type;
    entryBuilder.copyOnWrite();
    entry = (RecordEntry) entryBuilder.instance;
    entry.presenceBits |= 2;
    entry.type = type;
    GeneratedMessageBuilder.BuilderNested batchBuilder = ErrorLogger.batchBuilderOf(this.store);
    batchBuilder.copyOnWrite();
    RecordBatch batch = (RecordBatch) batchBuilder.instance;
    ProtoLists.ProtoList<RecordEntry> records = batch.records;
    // Replace a frozen list by a writable copy before appending.
    if (!((ProtoArrayList) records).modifiable) {
      batch.records = GeneratedMessageBuilder.mutableCopy(records);
    }
    ((ProtoArrayList) batch.records).add((RecordEntry) entryBuilder.build());
    this.store.recordAndFlush((RecordBatch) batchBuilder.build());
    this.store.schedule(this.delayMs);
  }
}

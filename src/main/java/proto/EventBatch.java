/*
 * Message of the events list as field 1 and enabled as field 3, which is bit 4 of bitField0.
 */
package proto;

import java.util.List;

/** The pending error and metrics reports, sent together. */
public final class EventBatch extends GeneratedMessageBuilder {
  static final String FIELDS = "events - enabled";
  public static final EventBatch DEFAULT_INSTANCE = new EventBatch();

  public int bitField0;
  public List<ErrorReport> events;
  public boolean enabled;

  @Override
  public Builder<EventBatch> toBuilder() {
    // The builder copies this message on its first write, leaving this one unchanged.
    return new Builder<>(this);
  }
}

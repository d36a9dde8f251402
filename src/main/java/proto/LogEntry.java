/*
 * Records one debug-log entry: wall-clock and elapsed-realtime timestamps, a level, a tag and a
 * message, and optionally an InstallEvent, an int-to-int map and a list of longs. Entries start
 * empty from newBuilder().
 */
package proto;

import java.util.List;
import java.util.Map;

/** One entry of the SDK's debug log (StatsLog). */
public final class LogEntry extends GeneratedMessageBuilder {
  static final String FIELDS = "timestamp elapsedRealtime level - tag message - - - installEvent values entries";
  public static final LogEntry DEFAULT_INSTANCE = new LogEntry();

  public int bitField0;
  public long timestamp;
  public long elapsedRealtime;
  public int level;
  public String tag;
  public String message;
  public InstallEvent installEvent;
  public Map<Integer, Integer> values;
  public List<Long> entries;

  public static Builder newBuilder() {
    return new Builder(DEFAULT_INSTANCE);
  }

  public static final class Builder extends GeneratedMessageBuilder.Builder<LogEntry> {
    Builder(LogEntry message) {
      super(message);
    }
  }
}

/*
 * Message of logData as field 1 and a nested DeviceReport as field 2, each written only once its
 * bit in bitField0 is set.
 */
package proto;

import com.google.protobuf.ByteString;

/** The debug log file sent to the stats server, with the device payload. */
public final class DebugLogUpload extends GeneratedMessageBuilder {
  static final String FIELDS = "logData clientInfo";
  public static final DebugLogUpload DEFAULT_INSTANCE = new DebugLogUpload();

  public int bitField0;
  public ByteString logData;
  public DeviceReport clientInfo;

  public static Builder<DebugLogUpload> newBuilder() {
    // The builder copies the shared default on first write, leaving DEFAULT_INSTANCE unchanged.
    return new Builder<>(DEFAULT_INSTANCE);
  }
}

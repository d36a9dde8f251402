/*
 * Message with type, timestamp, tag and message as fields 2 to 5; setMessage marks the message
 * present by hand.
 */
package proto;

/** One error or metrics report of the ad SDK, collected in an EventBatch. */
public final class ErrorReport extends GeneratedMessageBuilder {
  static final String FIELDS = "- type timestamp tag message";
  public static final ErrorReport DEFAULT_INSTANCE = new ErrorReport();

  public int bitField;
  public int type;
  public long timestamp;
  public String tag;
  public String message;

  public static Builder newBuilder() {
    return new Builder(DEFAULT_INSTANCE);
  }

  public static final class Builder extends GeneratedMessageBuilder.Builder<ErrorReport> {
    Builder(ErrorReport message) {
      super(message);
    }

    public void setMessage(String message) {
      // Copying first keeps the shared default untouched; 0x10 is 1 << 4, the bit of message, the
      // fifth name in FIELDS.
      copyOnWrite();
      instance.bitField |= 0x10;
      instance.message = message;
    }
  }
}

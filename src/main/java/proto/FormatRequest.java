/*
 * format and option take numbers 1 and 2 from FIELDS order and are written only when flagged in
 * bitField; newBuilder copies the shared default on first write.
 */
package proto;

/** The ad format asked for (bit 1) and the ad id's type (bit 2). */
public final class FormatRequest extends GeneratedMessageBuilder {
  static final String FIELDS = "format option";
  public static final FormatRequest DEFAULT_INSTANCE = new FormatRequest();

  public int bitField;
  public int format;
  public int option;

  public static Builder<FormatRequest> newBuilder() {
    return new Builder<>(DEFAULT_INSTANCE);
  }
}

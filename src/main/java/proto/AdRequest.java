/*
 * Message with zone as field 2 and payload as field 3, number 1 unused; each is written only once
 * its bit in bitField is set, 2 for zone and 4 for payload.
 */
package proto;

import com.google.protobuf.ByteString;

/** The envelope of every ad-SDK request: the serialised client message and its zone. */
public final class AdRequest extends GeneratedMessageBuilder {
  static final String FIELDS = "- zone payload";
  public static final AdRequest DEFAULT_INSTANCE = new AdRequest();

  public int bitField;
  public String zone;
  public ByteString payload;

  public static AdRequestBuilder newBuilder() {
    // The builder copies the shared default on its first write, so DEFAULT_INSTANCE itself is
    // never changed.
    return new AdRequestBuilder(DEFAULT_INSTANCE);
  }

  public static final class AdRequestBuilder extends GeneratedMessageBuilder.Builder<AdRequest> {
    AdRequestBuilder(AdRequest message) {
      super(message);
    }
  }
}

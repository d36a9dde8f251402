/*
 * Pairs the picked image's uri string with its bytes as a ByteString, and bitField marks which of
 * the two are set.
 */
package records;

import com.google.protobuf.ByteString;

import proto.GeneratedMessageBuilder;

/** The last picked image, stored Base64 in the "lastImage" preference. */
public final class LastImageRecord extends GeneratedMessageBuilder {
  static final String FIELDS = "uri imageData";
  public static final LastImageRecord DEFAULT_INSTANCE = new LastImageRecord();

  public int bitField;
  public String uri;
  public ByteString imageData;
}

/*
 * Empty protobuf message: writeTo writes nothing and readField returns false for every tag.
 */
package app.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import proto.WireMessage;

/** The stored experiment configuration; its readers use no field of it yet. */
public final class ExperimentConfig extends WireMessage {
  public static final ExperimentConfig DEFAULT_INSTANCE = new ExperimentConfig();

  @Override
  public void writeTo(CodedOutputStream out) {
  }

  @Override
  public boolean readField(int tag, CodedInputStream in) {
    return false;
  }

  /** The serialized size. */
  public int getSerializedSize() {
    // Found by serializing the whole message and counting its bytes, so each call does a full
    // toByteArray.
    return toByteArray().length;
  }
}

/*
 * Holds a saved layer as a LayerConfig and, for a text layer, a TextConfig, both nested as
 * length-delimited bytes. bits tracks which are present: 1 for config at field 1 (tag 10) and 4
 * for textConfig at field 3 (tag 26). parseFrom() reads bytes into a new LayerProto through
 * WireMessage.parse.
 */
package proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/** A saved layer: its config (bit 1) and, for a text layer, its text config (bit 4). */
public final class LayerProto extends WireMessage {
  public int bits;
  public LayerConfig config;
  public TextConfig textConfig;

  public TextConfig getText() {
    // Falls back to the shared empty TextConfig when none was read, so callers need no null check.
    return textConfig == null ? TextConfig.DEFAULT_INSTANCE : textConfig;
  }

  public static Builder<LayerProto> newBuilder() {
    return new Builder<>(new LayerProto());
  }

  @Override
  public void writeTo(CodedOutputStream out) throws IOException {
    // A set bit requires the matching field to be non-null, because toByteArray() is called on it.
    if ((bits & 1) != 0) out.writeByteArray(1, config.toByteArray());
    if ((bits & 4) != 0) out.writeByteArray(3, textConfig.toByteArray());
  }

  @Override
  public boolean readField(int tag, CodedInputStream in) throws IOException {
    switch (tag) {
      case 10: config = parse(new LayerConfig(), in.readByteArray()); bits |= 1; return true;
      case 26: textConfig = parse(new TextConfig(), in.readByteArray()); bits |= 4; return true;
      default: return false;
    }
  }

  public static LayerProto parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return parse(new LayerProto(), data);
  }
}

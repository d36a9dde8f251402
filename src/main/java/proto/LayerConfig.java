/*
 * Writes and reads a saved layer's placement and flags by hand in the protobuf wire format. Each
 * field owns one bit of bits, from 1 for positionX up to 0x100 for visible. writeTo() emits only
 * the fields whose bit is set, and readField() sets the bit of each field it reads, so a parsed
 * config writes back exactly the fields it held.
 */
package proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/** Position, size and flags of a saved layer; bits marks the fields that are set. */
public final class LayerConfig extends WireMessage {
  public static final LayerConfig DEFAULT = new LayerConfig();

  public int bits;
  public float positionX;
  public float positionY;
  public String layerId = "";
  public boolean selectable;
  public float scale;
  public float rotation;
  public boolean deletable;
  public float opacity;
  public boolean visible;

  public static Builder<LayerConfig> newBuilder() {
    return new Builder<>(new LayerConfig());
  }

  @Override
  public void writeTo(CodedOutputStream out) throws IOException {
    if ((bits & 1) != 0) out.writeFloat(1, positionX);
    if ((bits & 2) != 0) out.writeFloat(2, positionY);
    if ((bits & 4) != 0) out.writeString(3, layerId);
    if ((bits & 8) != 0) out.writeBool(4, selectable);
    if ((bits & 0x10) != 0) out.writeFloat(5, scale);
    if ((bits & 0x20) != 0) out.writeFloat(6, rotation);
    if ((bits & 0x40) != 0) out.writeBool(7, deletable);
    if ((bits & 0x80) != 0) out.writeFloat(8, opacity);
    if ((bits & 0x100) != 0) out.writeBool(9, visible);
  }

  @Override
  public boolean readField(int tag, CodedInputStream in) throws IOException {
    // Each tag is the field number << 3 plus the wire type: floats use type 5 (fixed 32-bit),
    // booleans use 0 (varint) and the string uses 2 (length-delimited). So field 1 is 13 = 8 + 5
    // and field 3 is 26 = 24 + 2.
    switch (tag) {
      case 13: positionX = in.readFloat(); bits |= 1; return true;
      case 21: positionY = in.readFloat(); bits |= 2; return true;
      case 26: layerId = in.readString(); bits |= 4; return true;
      case 32: selectable = in.readBool(); bits |= 8; return true;
      case 45: scale = in.readFloat(); bits |= 0x10; return true;
      case 53: rotation = in.readFloat(); bits |= 0x20; return true;
      case 56: deletable = in.readBool(); bits |= 0x40; return true;
      case 69: opacity = in.readFloat(); bits |= 0x80; return true;
      case 72: visible = in.readBool(); bits |= 0x100; return true;
      default: return false;
    }
  }
}

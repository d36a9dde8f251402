/*
 * Writes a text shadow's colour and three floats as fields 1 to 4 with no presence bits, so every
 * field is always written, zeros included.
 */
package proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/** A text shadow; radius and offsets are relative to the text size. */
public final class ShadowSpec extends WireMessage {
  public int color;
  public float radius;
  public float dx;
  public float dy;

  @Override
  public void writeTo(CodedOutputStream out) throws IOException {
    out.writeInt32(1, color);
    out.writeFloat(2, radius);
    out.writeFloat(3, dx);
    out.writeFloat(4, dy);
  }

  @Override
  public boolean readField(int tag, CodedInputStream in) throws IOException {
    // Tag 8 is field 1 as a varint (1 << 3 | 0). Tags 21, 29 and 37 are fields 2 to 4 as fixed
    // 32-bit floats (n << 3 | 5).
    switch (tag) {
      case 8: color = in.readInt32(); return true;
      case 21: radius = in.readFloat(); return true;
      case 29: dx = in.readFloat(); return true;
      case 37: dy = in.readFloat(); return true;
      default: return false;
    }
  }
}

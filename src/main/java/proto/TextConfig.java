/*
 * Writes and reads a text layer's text, colours, border, alignment, style, skew and shadows by
 * hand in the protobuf wire format. Scalar fields own bits from 1 for text up to 0x40 for skewX,
 * and only set fields are written. Shadows have no bit and are written as one field-8 entry per
 * ShadowSpec, in list order.
 */
package proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Text, colours and style of a saved text layer; bits marks the fields that are set. */
public final class TextConfig extends WireMessage {
  public static final TextConfig DEFAULT_INSTANCE = new TextConfig();

  public int bits;
  public String text = "";
  public int color;
  public int borderColor;
  public float borderWidth;
  public int align;
  public int style;
  public float skewX;
  /**
   * Final and only ever appended to by readField(), so parsing into a TextConfig that already has
   * shadows adds to them.
   */
  public final List<ShadowSpec> shadows = new ArrayList<>();

  public static Builder<TextConfig> newBuilder() {
    return new Builder<>(new TextConfig());
  }

  @Override
  public void writeTo(CodedOutputStream out) throws IOException {
    if ((bits & 1) != 0) out.writeString(1, text);
    if ((bits & 2) != 0) out.writeInt32(2, color);
    if ((bits & 4) != 0) out.writeInt32(3, borderColor);
    if ((bits & 8) != 0) out.writeFloat(4, borderWidth);
    if ((bits & 0x10) != 0) out.writeInt32(5, align);
    if ((bits & 0x20) != 0) out.writeInt32(6, style);
    if ((bits & 0x40) != 0) out.writeFloat(7, skewX);
    for (ShadowSpec shadow : shadows) out.writeByteArray(8, shadow.toByteArray());
  }

  @Override
  public boolean readField(int tag, CodedInputStream in) throws IOException {
    // Each tag combines the field number and the wire type: int32 fields use varint (color is 16 =
    // 2 << 3) and floats use fixed 32-bit (borderWidth is 37 = 4 << 3 | 5).
    switch (tag) {
      case 10: text = in.readString(); bits |= 1; return true;
      case 16: color = in.readInt32(); bits |= 2; return true;
      case 24: borderColor = in.readInt32(); bits |= 4; return true;
      case 37: borderWidth = in.readFloat(); bits |= 8; return true;
      case 40: align = in.readInt32(); bits |= 0x10; return true;
      case 48: style = in.readInt32(); bits |= 0x20; return true;
      case 61: skewX = in.readFloat(); bits |= 0x40; return true;
      // Tag 66 is field 8, length-delimited (8 << 3 | 2). Each occurrence adds one shadow, so the
      // shadows keep the order in which they were written.
      case 66: shadows.add(parse(new ShadowSpec(), in.readByteArray())); return true;
      default: return false;
    }
  }
}

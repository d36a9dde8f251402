/*
 * Protobuf message for a catalogue font, with hand-written field handling. bitField0_ marks which
 * fields are present (1 name, 2 category, 4 url); writeTo emits only present fields, and readField
 * sets both the value and its bit.
 */
package fontproto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

import proto.WireMessage;

/**
 * A font of the catalogue: family name, category (1 sans-serif, 2 serif, 3 display, 4 handwriting,
 * 5 monospace) and the url of its file.
 */
public final class FontSpec extends WireMessage {
  public static final FontSpec DEFAULT_INSTANCE = new FontSpec();
  public static final String[] CATEGORIES =
      {"unknown", "sans_serif", "serif", "display", "handwriting", "monospace"};

  public int bitField0_;
  public String name_ = "";
  public int category_;
  public String url_ = "";

  public static Builder<FontSpec> newBuilder() {
    return new Builder<>(new FontSpec());
  }

  @Override
  public void writeTo(CodedOutputStream out) throws IOException {
    if ((bitField0_ & 1) != 0) out.writeString(1, name_);
    if ((bitField0_ & 2) != 0) out.writeInt32(2, category_);
    if ((bitField0_ & 4) != 0) out.writeString(3, url_);
  }

  @Override
  public boolean readField(int tag, CodedInputStream in) throws IOException {
    // Tags are the field number times 8 plus the wire type: 10 is field 1 length-delimited, 16 is
    // field 2 varint and 26 is field 3 length-delimited; any other tag returns false to the
    // caller.
    switch (tag) {
      case 10: name_ = in.readString(); bitField0_ |= 1; return true;
      case 16: category_ = in.readInt32(); bitField0_ |= 2; return true;
      case 26: url_ = in.readString(); bitField0_ |= 4; return true;
      default: return false;
    }
  }
}

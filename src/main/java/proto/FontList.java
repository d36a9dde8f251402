/*
 * Hand-written message with a single repeated field 1 of FontSpec entries, each carried as
 * length-delimited bytes, coded directly instead of through a FIELDS layout.
 */
package proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import fontproto.FontSpec;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The font catalogue (assets/fonts.dat), and the fonts of saved text layers. */
public final class FontList extends WireMessage {
  public static final FontList DEFAULT_INSTANCE = new FontList();

  public final List<FontSpec> fonts = new ArrayList<>();

  public static Builder<FontList> newBuilder() {
    // A fresh FontList is wrapped rather than DEFAULT_INSTANCE, so the builder never holds the
    // shared instance.
    return new Builder<>(new FontList());
  }

  @Override
  public void writeTo(CodedOutputStream out) throws IOException {
    for (FontSpec font : fonts) out.writeByteArray(1, font.toByteArray());
  }

  @Override
  public boolean readField(int tag, CodedInputStream in) throws IOException {
    // Tag 10 is field 1 with wire type 2, (1 << 3) | 2; any other tag is handed back to the caller
    // by returning false.
    if (tag != 10) return false;
    fonts.add(parse(new FontSpec(), in.readByteArray()));
    return true;
  }

  public static FontList parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return parse(new FontList(), data);
  }

  public static FontList parseFrom(InputStream stream) throws IOException {
    return parse(new FontList(), CodedInputStream.newInstance(stream));
  }
}

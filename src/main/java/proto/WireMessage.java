/*
 * Gives every hand-written message a shared write path and a shared read path. toByteArray() runs
 * writeTo() into a byte buffer, and parse() feeds each tag to readField(). Subclasses only map
 * their fields to tags, and fields they do not claim are skipped rather than failing the read.
 */
package proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base of the app's messages: each writes and reads its fields in the protobuf wire format
 * through protobuf-javalite's streams.
 */
public abstract class WireMessage {

  /**
   * The builder that callers write fields through: copyOnWrite() before each write, then the fields
   * of instance; build() hands the message out. Each newBuilder() makes a fresh message, so
   * copyOnWrite() has nothing to copy.
   */
  public static class Builder<M extends WireMessage> {
    public final M instance;

    public Builder(M message) {
      instance = message;
    }

    public void copyOnWrite() {
    }

    /**
     * Returns the very object the builder wrote into, so any later write through the builder also
     * changes the built message.
     */
    public M build() {
      return instance;
    }
  }

  public abstract void writeTo(CodedOutputStream out) throws IOException;

  /** Reads the field of the tag; false for a field this message does not know. */
  public abstract boolean readField(int tag, CodedInputStream in) throws IOException;

  public final byte[] toByteArray() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      CodedOutputStream out = CodedOutputStream.newInstance(bytes);
      writeTo(out);
      // CodedOutputStream buffers its output; without flush() the bytes could stay in that buffer
      // and the array would come back short or empty.
      out.flush();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  public static <T extends WireMessage> T parse(T message, CodedInputStream in) throws IOException {
    // readTag() returns 0 at the end of input, which ends the loop.
    for (int tag; (tag = in.readTag()) != 0; ) {
      if (!message.readField(tag, in)) {
        in.skipField(tag);
      }
    }
    return message;
  }

  public static <T extends WireMessage> T parse(T message, byte[] data)
      throws InvalidProtocolBufferException {
    try {
      return parse(message, CodedInputStream.newInstance(data));
    } catch (InvalidProtocolBufferException e) {
      throw e;
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e);
    }
  }
}

/*
 * Decodes bytes with a message parser and rethrows protobuf's InvalidProtocolBufferException as
 * FormatException, so callers handle bad messages as I/O errors; other exceptions pass through.
 */
package messages;

import com.google.protobuf.InvalidProtocolBufferException;

import proto.GeneratedMessageBuilder;

/** Decodes the ad server's messages. */
public final class MessageCodec {
  public static <M extends GeneratedMessageBuilder> M parseFrom(GeneratedMessageBuilder.Parser<M> parser, byte[] data)
      throws FormatException {
    try {
      return parser.parseFrom(data);
    } catch (InvalidProtocolBufferException e) {
      throw new FormatException(e);
    }
  }
}

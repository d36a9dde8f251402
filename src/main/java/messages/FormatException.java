/*
 * Checked IOException that carries the decoding error as its cause.
 */
package messages;

import java.io.IOException;

/** A message that does not decode. */
public final class FormatException extends IOException {
  public FormatException(Throwable cause) {
    super(cause);
  }
}

/*
 * closeQuietly closes a Closeable, skipping null and swallowing any IOException from close.
 */
package app.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
  public static int mode;
  public static int flags;

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // Ignore
      }
    }
  }
}

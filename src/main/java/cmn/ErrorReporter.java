/*
 * Both overloads log at warning level under the tag ErrorReporter; the one-argument form passes a
 * null Throwable, so only the message is logged.
 */
package cmn;

import android.util.Log;

/** Reports internal errors and warnings to the log. */
public final class ErrorReporter {
  public static void report(String message) {
    report(message, null);
  }

  public static void report(String message, Throwable e) {
    Log.w("ErrorReporter", message, e);
  }
}

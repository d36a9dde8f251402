/*
 * Declares no fields, so it writes nothing and readField claims no field number.
 */
package proto;

/** The stats server's empty answer to a DebugLogUpload. */
public final class DebugLogResponse extends GeneratedMessageBuilder {
  static final String FIELDS = "";
  public static final DebugLogResponse DEFAULT_INSTANCE = new DebugLogResponse();
}

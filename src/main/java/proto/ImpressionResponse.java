/*
 * Holds the server's reply to an impression or event, where config is the optional RemoteConfig it
 * may bring.
 */
package proto;

/** The ad server's answer to an impression or event; it may carry new settings. */
public final class ImpressionResponse extends GeneratedMessageBuilder {
  static final String FIELDS = "config";
  public static final ImpressionResponse DEFAULT_INSTANCE = new ImpressionResponse();

  public int bitField;
  public RemoteConfig config;
}

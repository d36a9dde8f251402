/*
 * Carries only the DeviceReport payload to the ad server. toBuilder() starts a builder from this
 * message rather than from DEFAULT_INSTANCE.
 */
package proto;

/** A request to the ad server that carries only the device payload. */
public final class ServerRequest extends GeneratedMessageBuilder {
  static final String FIELDS = "payload";
  public static final ServerRequest DEFAULT_INSTANCE = new ServerRequest();

  public int bitField0;
  public DeviceReport payload;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends GeneratedMessageBuilder.Builder<ServerRequest> {
    Builder(ServerRequest message) {
      super(message);
    }
  }
}

/*
 * Message whose single field, payload, is number 1 with bit 1 of bitField0, written as the nested
 * DeviceReport's bytes.
 */
package proto;

/** A request to the ad server that carries only the device payload. */
public final class ClientReport extends GeneratedMessageBuilder {
  static final String FIELDS = "payload";
  public static final ClientReport DEFAULT_INSTANCE = new ClientReport();

  public int bitField0;
  public DeviceReport payload;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends GeneratedMessageBuilder.Builder<ClientReport> {
    Builder(ClientReport message) {
      super(message);
    }
  }
}

/*
 * Reports what the user saw of an offer wall: the device payload, a tracking id, the viewing time,
 * the furthest visible app index, whether the wall was closed, an installed count and the offers
 * tracked. newBuilder() starts from the shared empty DEFAULT_INSTANCE, while toBuilder() starts
 * from an existing message.
 */
package proto;

import java.util.List;

/** What the user saw of an offer wall, sent with action "ai". */
public final class Impression extends GeneratedMessageBuilder {
  static final String FIELDS = "payload trackingId viewTime maxVisibleAppIndex closed installedCount"
      + " trackedOffers";
  public static final Impression DEFAULT_INSTANCE = new Impression();

  public int bitField;
  public DeviceReport payload;
  public String trackingId;
  public long viewTime;
  public int maxVisibleAppIndex;
  public boolean closed;
  public int installedCount;
  public List<String> trackedOffers;

  public static Builder newBuilder() {
    return new Builder(DEFAULT_INSTANCE);
  }

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends GeneratedMessageBuilder.Builder<Impression> {
    Builder(Impression message) {
      super(message);
    }
  }
}

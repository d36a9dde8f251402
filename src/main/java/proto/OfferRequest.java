/*
 * Builds the request for banner ads or the offer wall: the device payload, a numeric source id,
 * the banner type and overlay flag, a key, the screen orientation and the ad type. newBuilder()
 * starts from the empty DEFAULT_INSTANCE, while toBuilder() starts from an existing request.
 */
package proto;

/** A request for ads ("ba") or the offer wall ("ow"): where it is shown and what kind. */
public final class OfferRequest extends GeneratedMessageBuilder {
  static final String FIELDS = "payload sourceId bannerType bannerOverlay key orientation adType";
  public static final OfferRequest DEFAULT_INSTANCE = new OfferRequest();

  public int bitField;
  public DeviceReport payload;
  public int sourceId;
  public int bannerType;
  public boolean bannerOverlay;
  public String key;
  public int orientation;
  public int adType;

  public static Builder newBuilder() {
    return new Builder(DEFAULT_INSTANCE);
  }

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends GeneratedMessageBuilder.Builder<OfferRequest> {
    Builder(OfferRequest message) {
      super(message);
    }
  }
}

package app.interstitial;

import java.util.ArrayList;

import proto.Impression;
import proto.InstallEvent;
import proto.OfferRequest;
import proto.DeviceReport;
import proto.GeneratedMessageBuilder;

/**
 * FieldSetter that puts the payload into message builders.
 */
public final class BuilderFieldSetter extends AbstractRequestBuilder {
  @Override
  public final void fillBuilder(GeneratedMessageBuilder.Builder builder, DeviceReport payload) {
    // Only these three builder types are accepted; any other throws IllegalArgumentException. Each
    // branch stores the payload directly in the message held in instance and sets bit 0 of bitField
    // alongside it.
    if (builder instanceof Impression.Builder) {
      Impression.Builder impressionBuilder = (Impression.Builder) builder;
      // In every branch copyOnWrite() is called before instance is read and written, and that order must be kept.
      impressionBuilder.copyOnWrite();
      Impression message = impressionBuilder.instance;
      message.payload = payload;
      message.bitField |= 1;
    } else if (builder instanceof InstallEvent.Builder) {
      InstallEvent.Builder installEventBuilder = (InstallEvent.Builder) builder;
      installEventBuilder.copyOnWrite();
      InstallEvent message = installEventBuilder.instance;
      message.payload = payload;
      message.bitField |= 1;
    } else if (builder instanceof OfferRequest.Builder) {
      OfferRequest.Builder offerRequestBuilder = (OfferRequest.Builder) builder;
      offerRequestBuilder.copyOnWrite();
      OfferRequest message = offerRequestBuilder.instance;
      message.payload = payload;
      message.bitField |= 1;
    } else {
      throw new IllegalArgumentException("Unknown builder type.");
    }
  }

  public BuilderFieldSetter() {}

  public BuilderFieldSetter(ArrayList list) {
    super(list);
  }
}

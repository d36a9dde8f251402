/*
 * Fills the payload field of the two request kinds that carry one, passing null to the base class
 * and writing into the builder's message directly.
 */
package app.interstitial;

import proto.ClientReport;
import proto.DeviceReport;
import proto.GeneratedMessageBuilder;
import proto.ServerRequest;

/**
 * Puts the client payload into outgoing request builders.
 */
public final class ServerRequestBuilder extends AbstractRequestBuilder {
    public ServerRequestBuilder() {
        super(null);
    }

    @Override
    public void fillBuilder(GeneratedMessageBuilder.Builder builder, DeviceReport payload) {
        // Only ServerRequest and ClientReport builders get the payload. Any other builder is left
        // unchanged.
        if (builder instanceof ServerRequest.Builder) {
            // copyOnWrite comes first so that the builder owns its message before the fields are
            // written in place.
            builder.copyOnWrite();
            ServerRequest request = (ServerRequest) builder.instance;
            request.payload = payload;
            // Bit 1 marks the payload field as set.
            request.bitField0 |= 1;
        } else if (builder instanceof ClientReport.Builder) {
            builder.copyOnWrite();
            ClientReport report = (ClientReport) builder.instance;
            report.payload = payload;
            // Same bit as for ServerRequest: bit 1 flags the payload as present.
            report.bitField0 |= 1;
        }
    }
}

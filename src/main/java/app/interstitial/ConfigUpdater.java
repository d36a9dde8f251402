package app.interstitial;

import app.proto.ClientReport;
import app.proto.Payload;
import app.proto.ServerRequest;

/**
 * Puts the client payload into outgoing request builders.
 */
public final class ConfigUpdater extends AbstractRequestBuilder {
    public ConfigUpdater() {
        super(null);
    }

    @Override
    public void fillBuilder(y6.l_2.a_2 builder, Payload payload) {
        // Only ServerRequest and ClientReport builders get the payload. Any other builder is left
        // unchanged.
        if (builder instanceof ServerRequest.Builder) {
            builder.k();
            ServerRequest request = (ServerRequest) builder.f;
            request.payload = payload;
            // Bit 1 marks the payload field as set.
            request.bitField0 |= 1;
        } else if (builder instanceof ClientReport.Builder) {
            builder.k();
            ClientReport report = (ClientReport) builder.f;
            report.payload = payload;
            report.bitField0 |= 1;
        }
    }
}

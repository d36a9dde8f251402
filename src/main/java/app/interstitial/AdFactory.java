package app.interstitial;

import proto.AdRequest;
import proto.GeneratedMessageBuilder;
import app.rpc.ServerClient;

/**
 * Class for making ad requests.
 */
public final class AdFactory extends ServerClient {
    public final ServerRequestBuilder requestBuilder;
    public static AdFactory instance;

    public AdFactory() {
        // Requests go to the default server set.
        super(ServerConfigs.appBrainServers);
        requestBuilder = new ServerRequestBuilder();
    }

    @Override
    public AdRequest.AdRequestBuilder createRequest(GeneratedMessageBuilder request,
                                                     String impressionInfo) {
        // Every request is built by ServerRequestBuilder, which attaches the client payload.
        return requestBuilder.buildDefaultRequest(request, impressionInfo);
    }
}

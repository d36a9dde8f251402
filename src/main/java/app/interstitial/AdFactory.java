package app.interstitial;

import proto.AdRequest;
import proto.GeneratedMessageBuilder;
import app.rpc.ServerClient;

/**
 * Class for making ad requests.
 */
public final class AdFactory extends ServerClient {
    public final ConfigUpdater listener;
    public static AdFactory instance;

    public AdFactory() {
        // Requests go to the default server set.
        super(ServerConfigs.appBrainServers);
        listener = new ConfigUpdater();
    }

    @Override
    public AdRequest.AdRequestBuilder createRequest(GeneratedMessageBuilder request,
                                                     String impressionInfo) {
        // Every request is built by ConfigUpdater, which attaches the client payload.
        return listener.buildDefaultRequest(request, impressionInfo);
    }
}

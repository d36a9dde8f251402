/*
 * A lazily created shared client for the ad servers listed in ServerConfigs; its requests take
 * their default fields from one BuilderFieldSetter.
 */
package app.interstitial;

import app.rpc.ServerClient;
import proto.AdRequest;
import proto.GeneratedMessageBuilder;

public final class AdServerClient extends ServerClient {
  public static AdServerClient instance;
  /**
   * One setter per client, reused for every request.
   */
  public final BuilderFieldSetter requestBuilder = new BuilderFieldSetter();

  public AdServerClient() {
    super(ServerConfigs.appBrainServers);
  }

  /**
   * Synchronized so that concurrent first callers share one instance.
   */
  public static synchronized AdServerClient getInstance() {
    if (instance == null) {
      instance = new AdServerClient();
    }
    return instance;
  }

  @Override public final AdRequest.AdRequestBuilder createRequest(GeneratedMessageBuilder message,
      String action) {
    // Request building is delegated to requestBuilder.
    return requestBuilder.buildDefaultRequest(message, action);
  }
}

package app.interstitial;

import app.rpc.ServerClient;
import proto.AdRequest;
import proto.GeneratedMessageBuilder;

public final class ScreenManager extends ServerClient {
  public static ScreenManager instance;
  public final BuilderFieldSetter screenFactory = new BuilderFieldSetter();

  public ScreenManager() {
    super(ServerConfigs.appBrainServers);
  }

  /**
   * Synchronized so that concurrent first callers share one instance.
   */
  public static synchronized ScreenManager getInstance() {
    if (instance == null) {
      instance = new ScreenManager();
    }
    return instance;
  }

  @Override public final AdRequest.AdRequestBuilder createRequest(GeneratedMessageBuilder protoBuilder,
      String imageType) {
    // Request building is delegated to screenFactory.
    return screenFactory.buildDefaultRequest(protoBuilder, imageType);
  }
}

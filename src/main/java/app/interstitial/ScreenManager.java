package app.interstitial;

import o8.ImpressionClient;
import p8.AdRequest;
import y6.GeneratedMessageBuilder;

public final class ScreenManager extends ImpressionClient {
  public static ScreenManager instance;
  public final BuilderFieldSetter screenFactory = new BuilderFieldSetter();

  public ScreenManager() {
    super(Constants.API_SERVER_URL);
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

  @Override public final AdRequest.Builder createRequest(GeneratedMessageBuilder protoBuilder,
      String imageType) {
    // Request building is delegated to screenFactory.
    return screenFactory.build(protoBuilder, imageType);
  }
}

package app.interstitial;

/**
 * Loads the SDK's own banner and hands it to the handler.
 */
public final class LoadTask {
  public final AdCallbacks.Handler handler;
  public final LoadOptions options;

  public LoadTask(AdCallbacks.Handler handler, LoadOptions options) {
    this.handler = handler;
    this.options = options;
  }

  /** No own banner is served in this build: the handler hears that there is none. */
  public void execute() {
    handler.onBanner(null);
  }
}

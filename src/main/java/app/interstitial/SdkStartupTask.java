/*
 * When started on the main thread, it reposts itself to the worker pool and returns, so the
 * network fetch only ever runs on the worker pass. A failed fetch is only logged, and InitTask
 * runs after either outcome.
 */
package app.interstitial;

import app.core.BackgroundTask;
import app.core.Preconditions;
import app.core.UiUtils;

import java.io.IOException;

import proto.GeneratedMessageBuilder;
import proto.ImpressionResponse;
import proto.OfferRequest;

/**
 * The ad SDK's start in the background: fetches the remote settings from the ad server (action
 * "settings") and applies them, then makes sure the service that sends the events is scheduled.
 */
public final class SdkStartupTask implements Runnable {
  @Override
  public void run() {
    if (UiUtils.isOnMainThread()) {
      BackgroundTask.runOnWorkerPool(this);
      return;
    }
    try {
      byte[] bytes = AdServerClient.getInstance().request(OfferRequest.DEFAULT_INSTANCE, "settings");
      ImpressionResponse response =
          GeneratedMessageBuilder.parseFrom(ImpressionResponse.DEFAULT_INSTANCE, bytes);
      // Bit 1 means the response carries a config; without it the current settings stay as they
      // are.
      if ((response.bitField & 1) != 0) {
        RemoteSettings.InstanceHolder.INSTANCE.applyUpdate(response.config);
      }
    } catch (IOException e) {
      Preconditions.warn("settings fetch failed: " + e.getMessage());
    }
    new InitTask().run();
  }
}

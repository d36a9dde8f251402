/*
 * Appends the encoded parameters to the offer wall server url and fetches that url once on the
 * worker pool. An IOException is logged, and the fetch is not retried.
 */
package app.interstitial;

import app.core.BackgroundTask;
import app.core.Preconditions;
import cmn.HttpClient;

import java.io.IOException;

/** Loads the offer wall page for the given request ahead of its showing, into the HTTP cache. */
public final class OfferWallPreloader {
  public final String encodedParams;

  public OfferWallPreloader(String encodedParams) {
    this.encodedParams = encodedParams;
  }

  public void start() {
    String base = ServerConfigs.offerwallServers.toString();
    // A "?" already in the base url means it has a query, so the parameters join it with "&".
    String url = base + (base.contains("?") ? "&" : "?") + encodedParams;
    BackgroundTask.runOnWorkerPool(() -> {
      try {
        HttpClient.request(null, url, true);
      } catch (IOException e) {
        Preconditions.logError("offer wall preload", e);
      }
    });
  }
}

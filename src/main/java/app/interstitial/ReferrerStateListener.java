/*
 * Handles the referrer client's setup result for an InstallReferrerFetcher. On OK it stores the
 * referrer and logs how long the fetch took; on every result it ends the connection and opens the
 * fetcher's latch.
 */
package app.interstitial;

import android.content.Context;
import android.os.SystemClock;

import app.core.Preconditions;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public final class ReferrerStateListener implements InstallReferrerStateListener {
  public final InstallReferrerClient client;
  public final InstallReferrerFetcher fetcher;
  public final long startTime;

  public ReferrerStateListener(InstallReferrerFetcher fetcher, Context context,
                               InstallReferrerClient client, long startTime) {
    this.fetcher = fetcher;
    this.client = client;
    this.startTime = startTime;
  }

  @Override
  public void onInstallReferrerServiceDisconnected() {
    // Unused.
  }

  @Override
  public void onInstallReferrerSetupFinished(int responseCode) {
    // Response codes other than OK and DEVELOPER_ERROR take no action here and go straight to the
    // cleanup below.
    switch (responseCode) {
      case InstallReferrerClient.InstallReferrerResponse.OK:
        try {
          InstallReferrerFetcher.storeReferrer(fetcher, client);
          StatsLog.LogEvent logEvent = new StatsLog.LogEvent(11, "InstallReferrerFetch");
          // Milliseconds since the connection attempt started, measured on the boot clock and
          // narrowed to int.
          logEvent.putValue(1, (int) (SystemClock.elapsedRealtime() - startTime));
          logEvent.send();
        } catch (Exception e) {
          Preconditions.logError("handle_referrer_resp", e);
        }
        break;
      case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
        Preconditions.fail("developer error");
        break;
    }
    // Close the service connection to avoid a leak.
    client.endConnection();
    // Release anyone waiting for the referrer.
    fetcher.latch.countDown();
  }
}

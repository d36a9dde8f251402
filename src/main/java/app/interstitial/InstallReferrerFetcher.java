/*
 * Fetches the install referrer and caches it in SDK preferences along with the referrer-click and
 * install-begin times. Once preferences are ready, a cached referrer is reused; otherwise a
 * connection is attempted, with the attempt count persisted across runs and capped at five. The
 * latch opens right away when no connection is started, or from the connection callback once setup
 * finishes. Consumers in the listeners list receive the referrer string, or null on the path where
 * none was found.
 */
package app.interstitial;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import app.core.Preconditions;
import app.core.PrefsEditor;
import app.core.PrefsManager;
import app.core.PrefsStore;
import app.core.ValueConsumer;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Utility to get the installation referrer for the app.
 */
public final class InstallReferrerFetcher {
  public static InstallReferrerFetcher instance;
  public final CountDownLatch latch;
  public final ArrayList<ValueConsumer<String>> listeners;
  /**
   * Read from preferences at start; once it reaches 5, no further connection is made.
   */
  public int attempts;
  /**
   * Volatile so a value written in the init runnable or the referrer callback is visible to
   * readers on other threads.
   */
  public volatile InstallReferrerDetails referrerDetails;

  /**
   * The work starts only once the prefs are initialized. The latch opens here when a referrer is
   * cached, the retries are used up or the connection can't start; otherwise the connection
   * callback opens it.
   */
  public InstallReferrerFetcher(final Context context) {
    this.latch = new CountDownLatch(1);
    this.listeners = new ArrayList<ValueConsumer<String>>();
    PrefsManager.instance.runWhenInitialized(new Runnable() {
      @Override
      public void run() {
        PrefsManager prefsManager = PrefsManager.instance;
        PrefsStore sdkPrefs = prefsManager.getSdkPrefs();
        attempts = sdkPrefs.getInt(0, "install_referrer_attempts");
        String referrer = sdkPrefs.getString("install_referrer", null);

        if (referrer != null) {
          referrerDetails =
              new InstallReferrerDetails(
                  referrer,
                  sdkPrefs.getInt(0, "referrer_click_timestamp"),
                  sdkPrefs.getInt(0, "install_begin_timestamp"));
        }

        // Example: with a stored count of 4 and nothing cached, the count becomes 5 and is saved
        // before connecting; on the next run 5 is not below 5, so the latch opens at once with no
        // referrer.
        if (referrerDetails == null && attempts < 5) {
          attempts++;

          PrefsStore prefsStore = prefsManager.getSdkPrefs();
          PrefsEditor prefsEditor = new PrefsEditor(prefsStore);
          prefsEditor.putInt("install_referrer_attempts", attempts);
          PrefsManager.commitEditor(prefsEditor);

          try {
            final long startTime = SystemClock.elapsedRealtime();
            if (context == null) {
              throw new IllegalArgumentException("Please provide a valid Context.");
            }

            InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
            client.startConnection(
                new ReferrerStateListener(InstallReferrerFetcher.this, context, client, startTime));
            // Returns without opening the latch or notifying consumers; the connection callback
            // handles both.
            return;
          } catch (Throwable e) {
            // A missing referrer library class is reported and logged separately from any other
            // failure; in both cases execution falls through and opens the latch.
            if ((e instanceof NoClassDefFoundError) || (e instanceof ClassNotFoundException)) {
              MetricsReporter.getInstance().report(MetricsReporter.newReport(1));
              Log.println(Log.ERROR, "AppBrain", "Couldn't find referrer API dependency. "
                  + "Please check https://bit.ly/2LjzK2N for the correct AppBrain SDK setup.");
            } else {
              Preconditions.logError("conn installref", e);
            }
          }
        }
        latch.countDown();

        // Holds the listeners lock while calling each consumer, so the list cannot change during
        // the loop.
        synchronized (listeners) {
          for (ValueConsumer<String> listener : listeners) {
            listener.accept(referrerDetails == null ? null : referrerDetails.installReferrer);
          }
        }
      }
    });
  }

  /**
   * Callback used after the install referrer has been fetched.
   *
   * @param inst the fetcher to store the referrer in.
   * @param referrerClient the referrer client that fetched the referrer.
   */
  public static void storeReferrer(InstallReferrerFetcher inst,
      InstallReferrerClient referrerClient) throws RemoteException {
    ReferrerDetails details = referrerClient.getInstallReferrer();
    String installReferrer = details.getInstallReferrer();
    // A null referrer is stored as an empty string, so the cached value is non-null and later runs
    // treat the referrer as already fetched.
    if (installReferrer == null) {
      installReferrer = "";
    }
    // The second timestamps are narrowed to int here, and again in the constructor.
    inst.referrerDetails = new InstallReferrerDetails(installReferrer,
        (int) details.getReferrerClickTimestampSeconds(),
        (int) details.getInstallBeginTimestampSeconds());
    PrefsManager prefsManager = PrefsManager.instance;
    PrefsStore sdkPrefs = prefsManager.getSdkPrefs();
    PrefsEditor prefsEditor = new PrefsEditor(sdkPrefs);
    prefsEditor.putString("install_referrer", installReferrer);
    prefsEditor.putInt("install_begin_timestamp", inst.referrerDetails.installBeginTimestamp);
    prefsEditor.putInt("referrer_click_timestamp", inst.referrerDetails.referrerClickTimestamp);
    PrefsManager.commitEditor(prefsEditor);

    // Only store the install referrer as "ref" if no referrer is stored yet.
    if (prefsManager.getSdkPrefs().getString("ref", null) == null) {
      PrefsEditor refEditor = new PrefsEditor(prefsManager.getSdkPrefs());
      refEditor.putString("ref", installReferrer);
      PrefsManager.commitEditor(refEditor);
    }

    synchronized (inst.listeners) {
      for (ValueConsumer<String> listener : inst.listeners) {
        listener.accept(inst.referrerDetails.installReferrer);
      }
    }
  }

  public static final class InstallReferrerDetails {
    public final String installReferrer;
    public final int referrerClickTimestamp;
    public final int installBeginTimestamp;

    /**
     * Accepts longs but stores ints, so values beyond the int range are truncated.
     */
    public InstallReferrerDetails(String installReferrer, long referrerClickTimestamp,
        long installBeginTimestamp) {
      this.installReferrer = installReferrer;
      this.referrerClickTimestamp = (int) referrerClickTimestamp;
      this.installBeginTimestamp = (int) installBeginTimestamp;
    }

    @Override
    public String toString() {
      return "InstallReferrerDetails{installReferrer='" + installReferrer + '\''
          + ", referrerClickTimestamp=" + referrerClickTimestamp
          + ", installBeginTimestamp=" + installBeginTimestamp + '}';
    }
  }
}

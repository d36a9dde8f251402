/*
 * Uploads every stored crash report to the crash server named in resources, with the package name
 * and the always-send choice added to the URL, and removes each report the server accepts.
 */
package app.core;

import com.appspot.swisscodemonkeys.effectsfree.R;

import cmn.CrashStore;
import cmn.HttpClient;

/**
 * Sends each stored crash report (as stored) to the crash receiver and deletes it once received;
 * alwaysSend tells the receiver that the user chose to send every report.
 */
public final class CrashSendTask implements Runnable {
  public final boolean alwaysSend;

  public CrashSendTask(boolean alwaysSend) {
    this.alwaysSend = alwaysSend;
  }

  @Override
  public void run() {
    String url = AppContext.get().getString(R.string.crash_server) + "?pkg="
        + AppContext.get().getPackageName() + "&always=" + (alwaysSend ? 1 : 0);
    try {
      // Holding the CrashStore class lock for the whole loop keeps two runs of this task from
      // sending at the same time.
      synchronized (CrashStore.class) {
        for (CrashStore.Report report : CrashStore.readReports()) {
          // Only HTTP 200 deletes a file; any other status keeps it for a later run.
          if (HttpClient.request(report.data, url, false).status == 200) {
            CrashStore.deleteFile(report.file);
          }
        }
      }
    } catch (Exception e) {
      // Any exception ends the loop, so the remaining reports stay stored.
      Preconditions.logWarning("crash report send", e);
    }
  }
}

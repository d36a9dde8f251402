/*
 * Posts the UTF-8 bytes of data to the url in the server_log string resource, on the worker pool.
 * When given, onSent runs afterwards on that worker thread, whether or not the post succeeded.
 */
package cmn;

import app.core.AppContext;
import app.core.BackgroundTask;
import app.core.Preconditions;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Posts a line of app data (e.g. the rating feedback) to the developers' log server. */
public final class ServerLog {
  public static void send(String data, Runnable onSent) {
    // Read on the calling thread before the task is queued. The answer's status is never checked;
    // only an IOException is logged.
    String url = AppContext.get().getString(R.string.server_log);
    BackgroundTask.runOnWorkerPool(() -> {
      try {
        HttpClient.request(data.getBytes(StandardCharsets.UTF_8), url, false);
      } catch (IOException e) {
        Preconditions.logError("serverlog", e);
      }
      if (onSent != null) {
        onSent.run();
      }
    });
  }
}

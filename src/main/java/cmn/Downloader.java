/*
 * Downloads run one at a time on a single shared worker thread. Each one builds a Result and fills
 * data only after the whole body is read. It then posts the callback to the main looper, which
 * runs it even when the download failed.
 */
package cmn;

import android.os.Handler;
import android.os.Looper;

import app.core.ValueConsumer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches a URL in the background and hands the body to the callback on the main thread; data is
 * null when the request fails or the server answers with an error.
 */
public final class Downloader {

  public static final class Result {
    public byte[] data;
  }

  /**
   * Static and single-threaded, so all Downloader instances share one queue and their downloads
   * never overlap.
   */
  public static final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Bound to the main looper explicitly, so a Downloader may be created on any thread.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());

  public void download(final String url, final ValueConsumer<Result> callback) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        final Result result = new Result();
        try {
          HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
          // getInputStream throws for HTTP error statuses, which reaches the catch below and
          // leaves data null.
          try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
              out.write(buf, 0, n);
            }
            result.data = out.toByteArray();
          } finally {
            // Runs after the stream has been closed, whether or not the read succeeded.
            conn.disconnect();
          }
        } catch (Exception e) {
          // data stays null.
        }
        // Posted after the catch, so the callback runs once for every download, with data null on
        // any failure.
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.accept(result);
          }
        });
      }
    });
  }
}

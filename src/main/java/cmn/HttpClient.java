/*
 * Each request opens its own HttpURLConnection, writes the optional body and reads the whole
 * answer into a Response before disconnecting. A status of 400 or more still returns a Response
 * carrying the error body instead of throwing.
 */
package cmn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP requests: GET, or POST when a body is given. */
public final class HttpClient {
  /**
   * Shared instance for getInstance; the static request does not use it.
   */
  private static final HttpClient instance = new HttpClient();

  public static final class Response {
    public int status;
    public byte[] body;
  }

  public static HttpClient getInstance() {
    return instance;
  }

  public static Response request(byte[] postBody, String url, boolean useCaches) throws java.io.IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    try {
      conn.setUseCaches(useCaches);
      // 30 000 ms each for connecting and for waiting on a read; a stalled server then raises
      // SocketTimeoutException.
      conn.setConnectTimeout(30000);
      conn.setReadTimeout(30000);
      // A null body makes this a GET. Any non-null array, even an empty one, turns on output and
      // makes it a POST.
      if (postBody != null) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = conn.getOutputStream()) {
          out.write(postBody);
        }
      }
      Response response = new Response();
      response.status = conn.getResponseCode();
      // Below 400 the normal stream is read, and from 400 up the error stream, e.g. the page sent
      // with a 404 ends up in body.
      try (InputStream in = response.status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // getErrorStream can return null when there is no error body; the null check then leaves
        // body empty instead of failing.
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
          bytes.write(buf, 0, n);
        }
        response.body = bytes.toByteArray();
      }
      return response;
    } finally {
      conn.disconnect();
    }
  }
}

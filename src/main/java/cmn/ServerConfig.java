/*
 * Immutable description of a server, built through its Builder; toBuilder copies every field back,
 * so a changed copy can be made. The url list and the path are resolved on every call, so a
 * changed remote setting takes effect at the next request.
 */
package cmn;

import android.text.TextUtils;

import app.interstitial.RemoteSettings;

/**
 * One server of the ad SDK: its base urls (comma-separated, tried in turn) and path. The remote
 * setting named serverKey replaces the urls and the one named pathKey the path; with
 * useHostOverride the server is hostOverride on port (https when secure).
 */
public final class ServerConfig {
  public final String urls;
  public final String serverKey;
  public final String path;
  public final String pathKey;
  public final int port;
  public final boolean secure;
  public final String hostOverride;
  public final boolean useHostOverride;

  public ServerConfig(Builder builder) {
    urls = builder.urls;
    serverKey = builder.serverKey;
    path = builder.path;
    pathKey = builder.pathKey;
    port = builder.port;
    secure = builder.secure;
    hostOverride = builder.hostOverride;
    useHostOverride = builder.useHostOverride;
  }

  public Builder toBuilder() {
    Builder builder = new Builder(urls);
    builder.serverKey = serverKey;
    builder.path = path;
    builder.pathKey = pathKey;
    builder.port = port;
    builder.secure = secure;
    builder.hostOverride = hostOverride;
    builder.useHostOverride = useHostOverride;
    return builder;
  }

  public String[] getUrls() {
    if (useHostOverride && hostOverride != null) {
      return new String[] {(secure ? "https://" : "http://") + hostOverride + ":" + port};
    }
    String remote = serverKey == null ? null : RemoteSettings.getString(serverKey, null);
    // An empty or missing remote value falls back to urls. The chosen string is split at commas
    // without trimming, so a space after a comma stays part of the next url.
    return (TextUtils.isEmpty(remote) ? urls : remote).split(",");
  }

  public String getPath() {
    String remote = pathKey == null ? null : RemoteSettings.getString(pathKey, null);
    // Unlike the urls, an empty remote path is used as is. With no remote value, a null path
    // becomes the empty string.
    return remote != null ? remote : path == null ? "" : path;
  }

  @Override
  public String toString() {
    // Shows only the first base url, followed by the path.
    return getUrls()[0] + getPath();
  }

  public static final class Builder {
    public final String urls;
    public String serverKey;
    public String path;
    public String pathKey;
    public int port;
    public boolean secure;
    public String hostOverride;
    public boolean useHostOverride;

    public Builder(String urls) {
      this.urls = urls;
    }
  }
}

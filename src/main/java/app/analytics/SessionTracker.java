/*
 * The constructor adds this object to AnalyticsTracker.listeners, so it receives every callback
 * from then on. Each callback writes one debug line under config.logTag.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import config.DefaultConfig;
import sdk.SdkHolder;

/**
 * Receives the screens, properties and events of AnalyticsTracker for the session: made once at the
 * SDK start, it registers itself as a listener and logs them.
 */
public final class SessionTracker implements AnalyticsListener {
  public final SdkHolder sdk;
  public final DefaultConfig config;
  public final Context context;

  public SessionTracker(SdkHolder sdk, DefaultConfig config, Context context) {
    this.sdk = sdk;
    this.config = config;
    this.context = context;
    // The add happens while holding the list's own monitor.
    synchronized (AnalyticsTracker.listeners) {
      AnalyticsTracker.listeners.add(this);
    }
  }

  @Override
  public void onScreen(String path) {
    Log.d(config.logTag, "screen " + path);
  }

  @Override
  public void onProperty(String key, String value) {
    // Example: key "theme" and value "dark" are logged as "property theme=dark".
    Log.d(config.logTag, "property " + key + "=" + value);
  }

  @Override
  public void onEvent(Bundle params, String event) {
    Log.d(config.logTag, "event " + event + " " + params);
  }
}

/*
 * A single eagerly created instance whose getInfo ignores its timeout and unit and always returns
 * null, so callers must handle a missing id.
 */
package app.interstitial;

import java.util.concurrent.TimeUnit;

/**
 * The device's advertising id. It comes from Google Play services' advertising-id service, which
 * this device does not have, so there is none (null).
 */
public final class AdvertisingIdFetcher {
  private static final AdvertisingIdFetcher instance = new AdvertisingIdFetcher();

  public static AdvertisingIdFetcher getInstance() {
    return instance;
  }

  public AdInfo getInfo(long timeout, TimeUnit unit) {
    return null;
  }

  public static final class AdInfo {
    public String id;
    public boolean limitTracking;
  }
}

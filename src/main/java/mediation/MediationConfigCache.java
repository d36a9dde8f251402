/*
 * Caches mediation config responses per ad type and ad unit in a map. The map is seeded from
 * shared preferences at construction and written back by ConfigFetchTask. A lookup returns a fresh
 * entry straight to the callback and otherwise starts a fetch, passing the stale entry along so
 * its token goes with the request. An entry is fresh when its expiry is in the future and less
 * than the active maximum age ahead: 30 seconds with the short TTL feature, one day otherwise.
 */
package mediation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import ads.core.AdEnumMapper;
import ads.core.AdInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import proto.FormatRequest;
import proto.GeneratedMessageBuilder;

import app.interstitial.ConfigClient;
import app.interstitial.PromoFeatures;

import proto.MediationConfigResponse;

import app.core.AppContext;
import app.core.ValueConsumer;

/** Cache of mediation configs.<p>
 * Configs are kept in memory and persisted in shared preferences until they expire.
 */
public final class MediationConfigCache {
  /**
   * Created by ConfigRefreshTask on first use.
   */
  public static MediationConfigCache instance;
  public static final long LONG_MAX_AGE_MS = TimeUnit.DAYS.toMillis(1L);
  public static final long SHORT_MAX_AGE_MS = TimeUnit.SECONDS.toMillis(30L);

  public final ConfigClient client;
  public final SharedPreferences prefs;
  public final HashMap<String, CachedConfig> entries;

  public MediationConfigCache() {
    ConfigClient configClient;
    // The shared ConfigClient is created on first use under a lock on its class, so concurrent
    // constructors get the same client.
    synchronized (ConfigClient.class) {
      if (ConfigClient.instance == null) {
        ConfigClient.instance = new ConfigClient();
      }
      configClient = ConfigClient.instance;
    }
    client = configClient;
    prefs = AppContext.get().getSharedPreferences("ab_mediation_cfg", Context.MODE_PRIVATE);
    HashMap<String, CachedConfig> entries = new HashMap<String, CachedConfig>();
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      try {
        // A non-string value, a value without an underscore, or a bad number or payload throws
        // here, and only that entry is lost; expired entries are never decoded.
        String[] parts = ((String) entry.getValue()).split("_", 2);
        long expiresAt = Long.parseLong(parts[0]);
        if (isFresh(expiresAt)) {
          byte[] value = Base64.decode(parts[1], Base64.DEFAULT);
          MediationConfigResponse config = GeneratedMessageBuilder.parseFrom(
              MediationConfigResponse.DEFAULT_INSTANCE, value);
          entries.put(entry.getKey(), new CachedConfig(config, expiresAt));
        }
      } catch (Exception e) {
        // Entries that can't be read are skipped.
      }
    }
    this.entries = entries;
  }

  public static boolean isFresh(long expiresAt) {
    // With the long TTL, an expiry 2 hours ahead is fresh, while one 2 days ahead or in the past
    // is not; with the short TTL, even 40 seconds ahead is too far, so entries saved under the
    // long TTL drop out.
    long age = expiresAt - System.currentTimeMillis();
    return age > 0L
        && age < (PromoFeatures.mediationShortTtl.isEnabled() ? SHORT_MAX_AGE_MS : LONG_MAX_AGE_MS);
  }

  /**
   * Pairs a response with its absolute expiry in epoch milliseconds.
   */
  public static final class CachedConfig {
    public final MediationConfigResponse config;
    public final long expiresAt;

    public CachedConfig(MediationConfigResponse config, long expiresAt) {
      this.config = config;
      this.expiresAt = expiresAt;
    }
  }

  public static void logConfig(String message, MediationConfigResponse response) {
    if (response != null) {
      // Logs one line per entry, with its network and the weight at the same index, so weights
      // needs at least as many items as entries.
      for (int i = 0; i < response.entries.size(); i++) {
        Log.d("AppBrain", message + ": " + AdapterUtils.networkName(response.entries.get(i).getNetwork())
            + " " + response.weights.get(i));
      }
    }
  }

  /** Fetches or returns a cached config for the given ad unit and ad type. */
  public final void fetchConfig(AdInfo adUnit, int adType, ValueConsumer callback) {
    // When AdapterUtils.buildAdRequest returns null, the callback gets null at once and nothing is
    // fetched or cached.
    final FormatRequest request = AdapterUtils.buildAdRequest(adUnit, adType);
    if (request == null) {
      callback.accept(null);
      return;
    }
    // The ad type name and the ad unit's string form, joined by a slash, serve as both the map key
    // and the preferences key.
    final String key = AdEnumMapper.adTypeName(adType) + "/" + adUnit;

    final CachedConfig cached = entries.get(key);
    // Freshness is checked again because the map can hold entries that have expired since they
    // were loaded.
    if (cached != null && isFresh(cached.expiresAt)) {
      logConfig("Returning existing mediation config", cached.config);
      callback.accept(cached.config);
    } else {
      // On a miss or a stale entry, the callback runs later from the task's onPostExecute; each
      // call for the same key starts its own fetch.
      new ConfigFetchTask(this, request, cached, key, callback).execute(new Void[0]);
    }
  }
}

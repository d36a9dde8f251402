/*
 * Fetches a mediation config for one cache key and stores the result in the shared cache.
 * doInBackground sends the ad request, plus the old entry's token when there is one. onPostExecute
 * puts a successful response into the in-memory map with a capped expiry, then rewrites the whole
 * preferences file from that map. The callback gets the result either way.
 */
package mediation;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.util.Map;

import proto.FormatRequest;
import proto.GeneratedMessageBuilder;

import app.interstitial.PromoFeatures;

import proto.MediationConfigRequest;
import proto.MediationConfigResponse;

import app.core.BackgroundTask;
import app.core.PrefsManager;
import app.core.ValueConsumer;

/** Fetches a mediation config from the server and stores it in the cache. */
public final class ConfigFetchTask extends BackgroundTask {
  public final MediationConfigCache cache;
  public final FormatRequest request;
  public final MediationConfigCache.CachedConfig cached;
  public final String key;
  public final ValueConsumer callback;

  public ConfigFetchTask(MediationConfigCache cache, FormatRequest request,
      MediationConfigCache.CachedConfig cached, String key, ValueConsumer callback) {
    this.cache = cache;
    this.request = request;
    this.cached = cached;
    this.key = key;
    this.callback = callback;
  }

  @Override
  public final Object doInBackground(Object[] params) {
    try {
      MediationConfigRequest.Builder req = MediationConfigRequest.newBuilder();
      req.setAdRequest(request);
      // A stale entry's token goes along with the request; on a first fetch no token is set.
      if (cached != null) {
        req.setToken(cached.config.token);
      }
      // A null response and an IOException both end in null, which onPostExecute hands to the
      // callback unchanged.
      byte[] response = cache.client.request(req.build(), "conf");
      if (response != null) {
        return GeneratedMessageBuilder.parseFrom(MediationConfigResponse.DEFAULT_INSTANCE,
            response);
      }
    } catch (IOException e) {
      // A failed fetch yields no config.
    }
    return null;
  }

  @Override
  public final void onPostExecute(Object value) {
    MediationConfigResponse result = (MediationConfigResponse) value;
    MediationConfigCache.logConfig("Fetched new mediation config from server", result);
    if (result != null) {
      long maxAge = PromoFeatures.mediationShortTtl.isEnabled()
          ? MediationConfigCache.SHORT_MAX_AGE_MS : MediationConfigCache.LONG_MAX_AGE_MS;
      // Expiry is the server TTL capped by the active maximum: a ttlSeconds of 120 gives 120000
      // ms, cut to 30000 ms when the short TTL feature is on.
      long age = Math.min(maxAge, result.ttlSeconds * 1000L);
      cache.entries.put(key,
          new MediationConfigCache.CachedConfig(result, System.currentTimeMillis() + age));
      // Persist all entries that are still fresh.
      SharedPreferences.Editor editor = cache.prefs.edit();
      // Clearing first drops keys from earlier writes that are now expired, because only entries
      // passing isFresh are written back.
      editor.clear();
      for (Map.Entry<String, MediationConfigCache.CachedConfig> entry : cache.entries.entrySet()) {
        MediationConfigCache.CachedConfig config = entry.getValue();
        if (MediationConfigCache.isFresh(config.expiresAt)) {
          // Each value is the expiry in milliseconds, an underscore, then the Base64 config bytes,
          // which is the form the cache constructor splits apart.
          editor.putString(entry.getKey(),
              config.expiresAt + "_" + Base64.encodeToString(config.config.toByteArray(), Base64.DEFAULT));
        }
      }
      PrefsManager.commitEditor(editor);
    }
    // The callback also runs for a null result, which lets ConfigResultHandler end the load.
    callback.accept(result);
  }

}

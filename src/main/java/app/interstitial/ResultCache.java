/*
 * Serves ad offer responses per placement, adType and key. getResponse returns an unexpired cached
 * entry right away; otherwise it adds the consumer to the pending list for that CacheKey, and only
 * the caller that creates the list starts a BackgroundTask. That task sends an OfferRequest
 * through AdServerClient and parses an AdResponse. onPostExecute then caches the result and hands
 * it to every consumer in the list. The cache and pending maps are plain HashMaps with no locking.
 * Response.chooseOffer makes a weighted pick among offers whose packages are not installed, and
 * the last package picked is shared across all Responses of this cache.
 */
package app.interstitial;

import app.core.AppContext;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import app.rpc.ServerClient;
import app.core.BackgroundTask;
import app.core.PackageUtil;
import app.core.RandomUtils;
import app.core.ValueConsumer;
import proto.AdResponse;
import proto.ErrorReport;
import proto.GeneratedMessageBuilder;
import proto.OfferRequest;
import proto.Placement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Caches ad responses per placement, adType and key with an expiry, and keeps one in-flight
 * request per key so concurrent callers share its result.
 */
public final class ResultCache {
	public static ResultCache instance;
	
	public final HashMap<CacheKey, CacheEntry> cache = new HashMap<>();
	public final HashMap<CacheKey, List<ValueConsumer<Response>>> pending = new HashMap<>();
	public String lastPackage;
	
	/** Hands the cached response to the consumer, or fetches it; callers waiting on the same key share one request. */
	public final void getResponse(Placement placement, Integer adType, String key,
	                              ValueConsumer<Response> consumer) {
		final CacheKey cacheKey = new CacheKey(placement, adType, key);
		CacheEntry entry = cache.get(cacheKey);
		// The expiry test is strict: an entry with expiresAt 421000 is a miss at exactly 421000.
		if (entry != null && entry.expiresAt > SystemClock.elapsedRealtime()) {
			consumer.accept(entry.response);
			return;
		}
		// This is read before the list is created, so later callers for the same key only join the
		// waiting list instead of sending another request.
		boolean requestRunning = pending.containsKey(cacheKey);
		List<ValueConsumer<Response>> consumers = pending.get(cacheKey);
		if (consumers == null) {
			consumers = new ArrayList<>();
			pending.put(cacheKey, consumers);
		}
		consumers.add(consumer);
		if (!requestRunning) {
			new BackgroundTask<Void, Void, AdResponse>() {
				@Override
				public AdResponse doInBackground(Void... params) {
					OfferRequest.Builder builder = OfferRequest.newBuilder();
					Placement placement = cacheKey.placement;
					// Each optional field sets its presence bit along with its value; a null
					// placement or adType, or an empty key, leaves the field unset.
					if (placement != null) {
						builder.copyOnWrite();
						OfferRequest request = builder.instance;
						request.bitField |= 2;
						request.sourceId = placement.id;
					}
					Integer adType = cacheKey.adType;
					if (adType != null) {
						builder.copyOnWrite();
						OfferRequest request = builder.instance;
						request.bitField |= 0x40;
						request.adType = adType;
					}
					if (!TextUtils.isEmpty(cacheKey.key)) {
						String key = cacheKey.key;
						builder.copyOnWrite();
						OfferRequest request = builder.instance;
						request.bitField |= 0x10;
						request.key = key;
					}
					AdResponse response = null;
					try {
						ServerClient client = AdServerClient.getInstance();
						OfferRequest request = builder.build();
						GeneratedMessageBuilder.Parser<AdResponse> parser = AdResponse.DEFAULT_INSTANCE.getParserForType();
						byte[] bytes = client.request(request, "ba");
						// A null byte array gives a null response, the same outcome as an
						// exception.
						response = bytes == null ? null : parser.parseFrom(bytes);
					} catch (Exception e) {
						// a failed request is delivered as a null response
					}
					return response;
				}
				
				@Override
				public void onPostExecute(AdResponse adResponse) {
					Response response;
					if (adResponse == null) {
						response = null;
					} else {
						response = new Response(adResponse);
					}
					// Responses flagged with bit 4 are not cached
					if (response == null || (response.response.bitField & 4) != 4) {
						// Null results are cached as well, so for their shorter lifetime, failed
						// fetches for this key are answered from the cache without another
						// request.
						ResultCache.this.cache.put(cacheKey, new CacheEntry(response));
					}
					// Removing the list lets the next miss for this key start a new request. Every
					// consumer queued so far receives the same Response object, or null.
					for (ValueConsumer<Response> waiting : ResultCache.this.pending.remove(cacheKey)) {
						waiting.accept(response);
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Placement is compared by reference, while adType and key use equals. A null field only
	 * matches null.
	 */
	public static final class CacheKey {
		public final Placement placement;
		public final Integer adType;
		public final String key;
		
		public CacheKey(Placement placement, Integer adType, String key) {
			this.placement = placement;
			this.adType = adType;
			this.key = key;
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) { return true; }
			if (o == null || getClass() != o.getClass()) { return false; }
			
			CacheKey cacheKey = (CacheKey)o;
			
			if (placement != cacheKey.placement) { return false; }
			if (adType != null ? !adType.equals(cacheKey.adType) :
			    cacheKey.adType != null) { return false; }
			return key != null ? key.equals(cacheKey.key) : cacheKey.key == null;
		}
		
		@Override
		public int hashCode() {
			int result = placement != null ? placement.hashCode() : 0;
			result = 31 * result + (adType != null ? adType.hashCode() : 0);
			result = 31 * result + (key != null ? key.hashCode() : 0);
			return result;
		}
	}
	
	public final class Response {
		public final AdResponse response;
		
		public Response(AdResponse response) {
			this.response = response;
		}
		
		/** Picks a weighted random package that is not installed, skipping the last one picked. */
		public int chooseOffer() {
			String lastPackage = ResultCache.this.lastPackage;
			
			List<Integer> uninstalled = new ArrayList<>();
			// weights is read at the same indices as packageNames, so it needs at least as many
			// entries.
			for (int i = 0; i < response.packageNames.size(); i++) {
				String packageName = response.packageNames.get(i);
				// The previous pick is excluded even when it is still not installed, so
				// back-to-back calls do not repeat it.
				if (packageName.equals(lastPackage)) { continue; }
				PackageInfo packageInfo;
				try {
					packageInfo = PackageUtil.getPackageManager().getPackageInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					packageInfo = null;
				} catch (Throwable t) {
					if (AppContext.appContext != null) {
						MetricsReporter reporter = MetricsReporter.getInstance();
						ErrorReport.Builder report = MetricsReporter.newReport(4);
						String message = String.valueOf(t.getMessage());
						report.copyOnWrite();
						ErrorReport error = report.instance;
						error.bitField |= 0x10;
						error.message = message;
						reporter.report(report);
					}
					packageInfo = null;
				}
				if (packageInfo == null) {
					uninstalled.add(i);
				}
			}
			// The result is -1 when every package is installed or was the last pick.
			if (uninstalled.isEmpty()) { return -1; }
			int total = 0;
			for (int i : uninstalled) { total += response.weights.get(i); }
			// For example, if the candidates are indices 0 and 2 with weights 3 and 1, the total
			// is 4. A select of 3 drops to 0 after index 0, which is not below zero, and then to
			// -1 at index 2, so index 2 is returned.
			int select = RandomUtils.nextInt(total);
			for (int i : uninstalled) {
				select -= response.weights.get(i);
				if (select < 0) {
					ResultCache.this.lastPackage = response.packageNames.get(i);
					return i;
				}
			}
			// This is reached when select never drops below zero. One case is all weights being
			// zero with select zero.
			return -1;
		}
	}
	
	public static final class CacheEntry {
		public final Response response;
		public final long expiresAt;
		
		public CacheEntry(Response response) {
			this.response = response;
			// Missing responses are kept for two minutes, others for seven
			long goodFor = response == null ? 120000L : 420000L;
			// elapsedRealtime is counted from boot, so changes to the wall clock do not move the
			// expiry.
			expiresAt = SystemClock.elapsedRealtime() + goodFor;
		}
	}
}

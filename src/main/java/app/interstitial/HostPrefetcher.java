/*
 * Warms up DNS lookups for a comma-separated host list stored under "pdn". Lookups run on the
 * worker pool, and the shared HostCache limits them to list changes or once per eight minutes.
 */
package app.interstitial;

import android.os.SystemClock;

import app.core.BackgroundTask;
import app.core.PrefsManager;

import java.net.InetAddress;

public final class HostPrefetcher implements Runnable {
	public final HostCache cache;

	public HostPrefetcher(HostCache cache) {
		this.cache = cache;
	}

	@Override
	public final void run() {
		String hosts = PrefsManager.instance.getIntPrefs().getString("pdn", null);
		if (hosts != null) {
			// Example: with resolvedAt at 1000000 ms, an unchanged list is resolved again only
			// after 1480000 ms. The cache is updated before the dispatch, so repeated calls in
			// that window do not queue more lookups.
			if (!hosts.equals(cache.hosts) ||
					SystemClock.elapsedRealtime() > cache.resolvedAt + HostCache.MAX_AGE) {
				cache.hosts = hosts;
				cache.resolvedAt = SystemClock.elapsedRealtime();
				BackgroundTask.runOnWorkerPool(new HostResolver(hosts));
			}
		}
	}

	public static final class HostResolver implements Runnable {
		public final String host;

		public HostResolver(String host) {
			this.host = host;
		}

		@Override
		public final void run() {
			// Each name is looked up on its own. Any failure is ignored, so one bad name does not
			// stop the others from being looked up.
			String[] hosts = host.split(",");
			for (int i = 0, length = hosts.length; i < length; i++) {
				try {
					InetAddress.getByName(hosts[i]);
				} catch (Throwable ignored) {
				}
			}
		}
	}
}

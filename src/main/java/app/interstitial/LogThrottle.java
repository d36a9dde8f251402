/*
 * Rate-limits sampled metric reports: under a lock on the instance, logSampled admits at most one
 * call per 30 seconds, then submits a DelayedRecordTask to the MetricsReporter executor with a 1
 * in 2^factor chance, where factor comes from RemoteSettings. QueryBuilder accumulates
 * "&name=value" pairs.
 */
package app.interstitial;

import android.os.SystemClock;

/** Sends at most one sampled report every 30 seconds. */
public final class LogThrottle {
	public static final LogThrottle sampledInstance = new LogThrottle();
	
	public long lastLogTime = Long.MIN_VALUE;
	
	public void logSampled(String key, String sampleKey) {
		synchronized (this) {
			long now = SystemClock.elapsedRealtime();
			if (lastLogTime < now - 30000L) {
				// The window is claimed before the random draw, so a call that loses the draw
				// still blocks others for 30 seconds.
				lastLogTime = now;
				int factor = RemoteSettings.getInt(3, sampleKey);
				// Sent with a chance of 1 in 2^factor
				if (Math.random() < 1.0 / (1 << factor)) {
					MetricsReporter reporter = MetricsReporter.getInstance();
					reporter.executor.submit(new DelayedRecordTask(reporter, key, factor));
				}
			}
		}
	}
	
	public static final class QueryBuilder {
		public final StringBuilder builder = new StringBuilder();
		
		public void addParam(String name, String value) {
			builder.append("&").append(name).append("=").append(value);
		}
		
		@Override
		public String toString() {
			return builder.toString();
		}
	}
}

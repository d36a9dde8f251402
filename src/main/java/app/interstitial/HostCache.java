/*
 * Shared record of the last host list sent and when.
 */
package app.interstitial;

public final class HostCache {
	/**
	 * A cached list older than this is resolved again even if it is unchanged.
	 */
	static final long MAX_AGE = 8L * 60 * 1000;  // 8 min

	public static HostCache instance;

	public long resolvedAt = 0L;
	public String hosts;
}

/*
 * Platform services for key formatting, hashing, current time and background work.
 */
package ads.core;

public interface PlatformBridge {
	String formatKey(String region, String suffix);

	String hashValue(String value);

	long nowMillis();

	void runInBackground(Runnable task);
}

/*
 * Callback told when an ad becomes ready and when it is dismissed, with whether it was clicked.
 */
package ads.core;

public interface AdCallback {
	void onDismissed(final boolean clicked);

	void onReady();
}

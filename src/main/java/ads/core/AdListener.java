package ads.core;

/**
 * Interface to be implemented by listeners for ad events.
 */
public interface AdListener {
	/**
	 * onAdError reports either NO_FILL or ERROR.
	 */
	void onAdClicked();

	void onAdClosed(final boolean clicked);

	void onAdError(final AdErrorCode errorCode);

	void onAdImpression();

	void onAdLoaded();

	/**
	 * Error codes for ad loading errors.
	 */
	enum AdErrorCode {
		NO_FILL,

		ERROR,
	}
}

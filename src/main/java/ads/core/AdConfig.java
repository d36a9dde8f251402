package ads.core;

/**
 * Class to provide a configuration for ads.
 */
public final class AdConfig {
	// These fields are volatile so they can be changed at runtime.
	public volatile int format = 1;
	public volatile AdInfo adId;
	public volatile AdListener listener;
	public volatile String mediation;

	public AdConfig() {
		boolean unityPresent;
		try {
			// Mediation defaults to "unity" only when this class can be loaded; otherwise it stays
			// null.
			Class.forName("com.unity3d.player.UnityPlayer");
			unityPresent = true;
		} catch (Throwable e) {
			unityPresent = false;
		}
		if (unityPresent) {
			mediation = "unity";
		}
	}

	public final void setMediationName(String name) {
		// Names longer than 20 characters are cut to their first 20, and null is stored as given.
		if (name != null && name.length() > 20) {
			name = name.substring(0, 20);
		}
		mediation = name;
	}
}

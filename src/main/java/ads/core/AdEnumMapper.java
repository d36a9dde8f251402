package ads.core;

public final class AdEnumMapper {
	/**
	 * Maps "FULLSCREEN" to 1 and "DIALOG" to 2. Any other name throws IllegalArgumentException,
	 * and null throws NullPointerException.
	 */
	public static int parseScreenType(String name) {
		if (name == null) {
			throw new NullPointerException("Name is null");
		}

		if (name.equals("FULLSCREEN")) {
			return 1;
		}
		if (!name.equals("DIALOG")) {
			throw new IllegalArgumentException("No enum constant com.appbrain.AdOptions.ScreenType.".concat(name));
		}
		return 2;
	}

	public static String screenTypeName(int i) {
		// Codes other than 1 and 2 yield the text "null", not a null reference.
		return i == 1 ? "FULLSCREEN" : (i == 2 ? "DIALOG" : "null");
	}

	public static int parseAudience(String name) {
		if (name == null) {
			throw new NullPointerException("Name is null");
		}

		if (name.equals("NONE")) {
			return 1;
		}
		if (name.equals("ONLY_ME")) {
			return 2;
		}
		if (name.equals("FRIENDS")) {
			return 3;
		}
		if (!name.equals("EVERYONE")) {
			throw new IllegalArgumentException("No enum constant com.facebook.login.DefaultAudience.".concat(name));
		}
		return 4;
	}

	public static String audienceEnumName(int i) {
		if (i < 1 || i > 4) {
			// Codes outside 1..4 end in a NullPointerException.
			throw null;
		} else {
			return i == 1 ? "NONE" : (i == 2 ? "ONLY_ME" : (i == 3 ? "FRIENDS" : "EVERYONE"));
		}
	}

	public static String audienceName(int i) {
		if (i < 1 || i > 4) {
			throw null;
		} else {
			// Code 1 maps to a null reference rather than a lowercase name.
			return i == 1 ? null : (i == 2 ? "only_me" : (i == 3 ? "friends" : "everyone"));
		}
	}

	public static String adTypeName(int i) {
		if (i < 1 || i > 2) {
			throw null;
		} else {
			return i == 1 ? "INTERSTITIAL" : "BANNER";
		}
	}

	public static int checkType(int i) {
		if (i < 1 || i > 2) {
			throw null;
		} else {
			return i == 1 ? 1 : 2;
		}
	}
}

/*
 * Converts between constant names and small int codes for screen types, audiences, ad types and
 * checked type codes; an unknown name throws IllegalArgumentException, a null name throws
 * NullPointerException, and most out-of-range codes throw NullPointerException through throw null.
 */
package ads.core;

public final class AdEnumMapper {
	/**
	 * Maps "FULLSCREEN" to 1 and "DIALOG" to 2; matching is exact and case-sensitive, so "dialog"
	 * throws.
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

	/**
	 * Any code other than 1 or 2 yields the text "null", not a null reference.
	 */
	public static String screenTypeName(int code) {
		return code == 1 ? "FULLSCREEN" : (code == 2 ? "DIALOG" : "null");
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

	public static String audienceEnumName(int code) {
		if (code < 1 || code > 4) {
			throw null;
		} else {
			return code == 1 ? "NONE" : (code == 2 ? "ONLY_ME" : (code == 3 ? "FRIENDS" : "EVERYONE"));
		}
	}

	/**
	 * Gives lower-case audience names, but code 1 returns a null reference; e.g. 3 gives
	 * "friends".
	 */
	public static String audienceName(int code) {
		if (code < 1 || code > 4) {
			throw null;
		} else {
			return code == 1 ? null : (code == 2 ? "only_me" : (code == 3 ? "friends" : "everyone"));
		}
	}

	public static String adTypeName(int code) {
		if (code < 1 || code > 2) {
			throw null;
		} else {
			return code == 1 ? "INTERSTITIAL" : "BANNER";
		}
	}

	public static int checkType(int code) {
		if (code < 1 || code > 2) {
			throw null;
		} else {
			return code == 1 ? 1 : 2;
		}
	}
}

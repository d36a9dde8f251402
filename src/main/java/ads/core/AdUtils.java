package ads.core;

public final class AdUtils {
	public static StringBuilder buildString(String a, String b, String c, String d, String e) {
		return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
	}

	/**
	 * Codes 1..6 pass through unchanged; anything else becomes 0.
	 */
	public static int sanitizeIndex(int i) {
		switch (i) {
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			case 6:
				return 6;
			default:
				return 0;
		}
	}

	public static int requireOne(int i) {
		if (i != 1) {
			throw null;
		} else {
			return 1;
		}
	}

	public static int requireSix(int i) {
		// The final null is unboxed to int, so any code outside 1..6 throws NullPointerException.
		return i == 1 ? 1 : (i == 2 ? 2 : (i == 3 ? 3 : (i == 4 ? 4 : (i == 5 ? 5 : (i == 6 ? 6 : null)))));
	}

	public static String eventStateName(int i) {
		if (i < 1 || i > 4) {
			throw null;
		}
		return i == 1 ? "STARTING" : (i == 2 ? "SHOWN" : (i == 3 ? "IMPRESSION_SENT" : "NO_TRACKING"));
	}

	/**
	 * Codes other than 1..3 yield the text "null".
	 */
	public static String sourceName(int i) {
		return i == 1 ? "FROM_DASHBOARD" : (i == 2 ? "OFF" : (i == 3 ? "ON" : "null"));
	}

	public static int hashMix(String a, int b, int c) {
		// Int arithmetic wraps on overflow, and a null a throws NullPointerException.
		return (a.hashCode() + b) * c;
	}

	/**
	 * Appends to the given builder, so the caller's builder is changed.
	 */
	public static String concatPair(StringBuilder a, String b, String c) {
		a.append(b);
		a.append(c);
		return a.toString();
	}
}

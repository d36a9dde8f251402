/*
 * Static helpers that keep, check or name int codes, mix a string hash, and join strings.
 */
package ads.core;

public final class AdUtils {
	public static StringBuilder buildString(String first, String second, String third, String fourth, String fifth) {
		return new StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth);
	}

	/**
	 * Keeps codes 1 to 6 unchanged and maps every other value, including 0 and negatives, to 0.
	 */
	public static int sanitizeIndex(int code) {
		switch (code) {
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

	public static int requireOne(int code) {
		if (code != 1) {
			throw null;
		} else {
			return 1;
		}
	}

	/**
	 * An out-of-range code reaches the null branch, which is unboxed to int and throws
	 * NullPointerException; e.g. 7 throws, while 4 returns 4.
	 */
	public static int requireSix(int code) {
		return code == 1 ? 1 : (code == 2 ? 2 : (code == 3 ? 3 : (code == 4 ? 4 : (code == 5 ? 5 : (code == 6 ? 6 : null)))));
	}

	public static String eventStateName(int code) {
		if (code < 1 || code > 4) {
			throw null;
		}
		return code == 1 ? "STARTING" : (code == 2 ? "SHOWN" : (code == 3 ? "IMPRESSION_SENT" : "NO_TRACKING"));
	}

	public static String sourceName(int code) {
		return code == 1 ? "FROM_DASHBOARD" : (code == 2 ? "OFF" : (code == 3 ? "ON" : "null"));
	}

	public static int hashMix(String text, int offset, int factor) {
		// Int arithmetic wraps on overflow, and a null text throws NullPointerException.
		return (text.hashCode() + offset) * factor;
	}

	/**
	 * Returns the whole builder contents, so any text already in the builder comes before first
	 * and second, and the builder keeps both appended strings.
	 */
	public static String concatPair(StringBuilder builder, String first, String second) {
		builder.append(first);
		builder.append(second);
		return builder.toString();
	}
}

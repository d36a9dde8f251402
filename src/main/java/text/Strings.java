/*
 * hash() gives the hex of String.hashCode(), with negative codes shown as their unsigned 8-digit
 * form; join() concatenates three strings.
 */
package text;

/** String helpers. */
public final class Strings {

  /** A short hex hash of the string, usable in file names. */
  public static String hash(String s) {
    return Integer.toHexString(s.hashCode());
  }

  public static String join(String a, String b, String c) {
    return a + b + c;
  }
}

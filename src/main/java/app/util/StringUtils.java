/*
 * concat joins its arguments with no separator, e.g. ("a", "b") gives "ab".
 */
package app.util;

public final class StringUtils {
  public static String concat(String... parts) {
    return String.join("", parts);
  }
}

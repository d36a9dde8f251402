/*
 * Only theme 1 has a name; every other number gives the text "null".
 */
package ads.core;

/** Names of the interstitial themes for logs. */
public final class ThemeNames {
  public static String themeName(int theme) {
    return theme == 1 ? "DEFAULT" : "null";
  }
}

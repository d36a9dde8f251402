/*
 * Maps text ids to fixed strings with a switch. Ids outside the listed cases give an empty string
 * rather than an exception.
 */
package app.interstitial;

/**
 * The ad screens' own texts by id. Only English is shipped, so every language gets it.
 */
public final class LocalizedStrings {
  public static String get(int id, String language) {
    switch (id) {
      case 5:
        return "Close";
      case 23:
        return "Cancel";
      case 25:
        return "Loading…";
      case 30:
        return "More free apps";
      case 31:
        return "Find more great apps, picked for you.";
      case 32:
        return "Show apps";
      case 33:
        return "Ad";
      default:
        return "";
    }
  }
}

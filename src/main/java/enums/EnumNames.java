/*
 * Any other value, 0 included, yields the string "null"; 2 yields "DEFAULT".
 */
package enums;

/** Names of the interstitial types (1 interstitial, 2 default screen, 3 app popup) for logs. */
public final class EnumNames {
  public static String interstitialTypeName(int type) {
    return type == 1 ? "INTERSTITIAL" : type == 2 ? "DEFAULT" : type == 3 ? "APP_POPUP" : "null";
  }
}

package util;

/** Names of the interstitial event types for logs. */
public final class EnumNames {
  /**
   * Types 1 and 2 map to their names, and any other value gives the string "null".
   */
  public static String eventTypeName(int type) {
    return type == 1 ? "USER_COMEBACK" : type == 2 ? "ACTIVITY_STARTED" : "null";
  }
}

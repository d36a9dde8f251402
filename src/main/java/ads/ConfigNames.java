/*
 * Maps modes 1 to 3 to their names; any other number gives the text "null".
 */
package ads;

/** Names of the user-comeback modes ("usrcmbtr_conf") for logs. */
public final class ConfigNames {
  public static String modeName(int mode) {
    return mode == 1 ? "AS_CONFIGURED" : mode == 2 ? "NONE" : mode == 3 ? "DEFAULT_IF_NONE" : "null";
  }
}

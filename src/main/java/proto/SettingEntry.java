/*
 * Holds either a key with a new value, or the same key with removed set to true. presenceBits
 * marks which fields were given.
 */
package proto;

/** One remote setting: a key with its value, or its removal. */
public final class SettingEntry extends GeneratedMessageBuilder {
  static final String FIELDS = "key value removed";
  public static final SettingEntry DEFAULT_INSTANCE = new SettingEntry();

  public int presenceBits;
  public String key;
  public String value;
  public boolean removed;
}

/*
 * Describes a settings update: flags to clear the ext and sdk stores, a lutUpdate flag, and then
 * the entries for each store. presenceBits marks which of these fields were set.
 */
package proto;

import java.util.List;

/** Settings sent by the ad server: entries for the sdk and the int settings stores. */
public final class RemoteConfig extends GeneratedMessageBuilder {
  static final String FIELDS = "clearExt clearSdk lutUpdate sdkSettings extSettings";
  public static final RemoteConfig DEFAULT_INSTANCE = new RemoteConfig();

  public int presenceBits;
  public boolean clearExt;
  public boolean clearSdk;
  public boolean lutUpdate;
  public List<SettingEntry> sdkSettings;
  public List<SettingEntry> extSettings;
}

/*
 * Keeps one shared set of ad ids parsed from the space-separated "medadids" remote setting. The
 * set is rebuilt only when updateAdIds gets a config version different from the last one it saw;
 * tokens that fail to parse are skipped.
 */
package mediation;

import java.util.HashSet;

import ads.core.AdInfo;

import app.interstitial.RemoteSettings;

/** Set of ad ids listed in the remote settings. */
public final class AdIdFilter {
  public static final AdIdFilter INSTANCE = new AdIdFilter();

  public long configVersion;
  public final HashSet<AdInfo> adIds = new HashSet<AdInfo>();

  public final void updateAdIds(long configVersion) {
    // The field starts at 0, so a first call with version 0 returns here and loads nothing.
    if (this.configVersion == configVersion) {
      return;
    }
    this.configVersion = configVersion;
    adIds.clear();
    String ids = RemoteSettings.getString("medadids", null);
    if (ids == null) {
      return;
    }
    String[] split = ids.split(" ");
    for (String id : split) {
      AdInfo parsed = AdInfo.parse(id);
      if (parsed != null) {
        adIds.add(parsed);
      }
    }
  }
}

/*
 * Process-wide store for banner configuration. BannerView keeps parsed CachedSettings and
 * BannerProvider instances here, keyed by setting name, along with the time they were last
 * fetched. Raw values come from getStringSetting, which reads the default shared preferences
 * before the app's manifest meta-data. getIntSetting turns JSON dp values into pixels.
 */
package ads.scm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.PackageUtil;
import display.DisplayUtils;

public final class SettingsCache {
  public final static String DEFAULT_SCM_SETTINGS_KEY = "scmset";
  public final static String DEFAULT_SCM_KEY = "scmpconf";
  public final static SettingsCache INSTANCE = new SettingsCache();
  /**
   * Milliseconds of the last full fetch; 0 until the first one.
   */
  public long lastFetch;
  public final HashMap<String, BannerProvider> providers = new HashMap<>();
  public final HashMap<String, CachedSettings> settings = new HashMap<>();

  /**
   * Reads a setting from the default shared preferences, falling back to the manifest meta-data.
   */
  public static String getStringSetting(Context context, String keyInSharedPreferences,
      String keyInManifest) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    String value = preferences.getString(keyInSharedPreferences, null);
    // Preferences win; the manifest is read only when no preference is stored.
    if (value == null) {
      PackageManager packageManager = PackageUtil.getPackageManager();
      // Any failure while reading meta-data, such as the app having none, leaves the value null
      // rather than throwing.
      try {
        ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
            PackageManager.GET_META_DATA);
        value = appInfo.metaData.getString(keyInSharedPreferences);
        // A longer key falls back to its prefix key, for example "scmset2" to "scmset"; equal or
        // unrelated keys do not fall back.
        if (value == null && !keyInSharedPreferences.equals(keyInManifest) && keyInSharedPreferences.startsWith(keyInManifest)) {
          value = appInfo.metaData.getString(keyInManifest);
        }
      } catch (Exception e) {
      }
    }
    return value;
  }

  /**
   * A missing key gives 0; a present value is read as dp and converted to pixels by dpToPx, and a
   * non-integer value throws JSONException.
   */
  public static int getIntSetting(String key, JSONObject json) throws JSONException {
    if (json.has(key)) {
      return DisplayUtils.dpToPx(json.getInt(key));
    }
    return 0;
  }

  /**
   * Immutable view settings: sizes and margins in pixels, refresh interval in milliseconds. The
   * constructor takes refreshMillis as its fourth argument, not its first.
   */
  public static final class CachedSettings {
    public final long refreshMillis;
    public final int width;
    public final int height;
    public final int marginTop;
    public final int marginBottom;

    public CachedSettings(int width, int height, int marginTop, long refreshMillis, int marginBottom) {
      this.refreshMillis = refreshMillis;
      this.width = width;
      this.height = height;
      this.marginTop = marginTop;
      this.marginBottom = marginBottom;
    }
  }
}

/*
 * Creates a BannerProvider from JSON. The "type" string picks a Factory from a static map, the
 * factory makes an instance for the context, and loadSettings then reads the rest of the JSON into
 * it. Three types are registered when the class loads. FallbackProvider yields no banner, and
 * AdmobProvider yields an AdMob banner whenever the context leads to an activity.
 */
package ads.scm;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.DispatchRunnable;
import app.core.UiUtils;

/**
 * Builds the banner provider that a JSON config names under "type", from the registered factories.
 */
public final class ProviderFactory {
  public interface Factory {
    BannerProvider create(Context context);
  }

  /** Keyed by type name; features register more (ScmFeatProvider: "SCMFeat"). */
  public static final Map<String, Factory> factories = new HashMap<>();

  static {
    factories.put("Weighted", WeightedBannerProvider::new);
    factories.put("Reflective", ReflectiveBannerProvider::new);
    factories.put("Admob", AdmobProvider::new);
  }

  public static BannerProvider create(Context context, JSONObject json) throws JSONException {
    // getString throws JSONException when "type" is missing. Example:
    // {"type":"Admob","adUnitId":"x"} gives an AdmobProvider whose adUnitId is x.
    Factory factory = factories.get(json.getString("type"));
    if (factory == null) {
      // An unknown type also throws JSONException, so callers handle one kind of failure.
      throw new JSONException("Unknown provider " + json.getString("type"));
    }
    BannerProvider provider = factory.create(context);
    // Settings are loaded before the provider is returned, so callers always get a configured
    // provider.
    provider.loadSettings(json);
    return provider;
  }

  /** Shows no banner; stands in for a provider config that could not be read. */
  public static final class FallbackProvider extends BannerProvider {
    public FallbackProvider(Context context) {
      super(context);
    }

    @Override
    public BannerView.AdContent createBanner(Context context, AdSize adSize, DispatchRunnable callback) {
      // Returning null means there is no banner content.
      return null;
    }
  }

  /** An AdMob banner for the ad unit in "adUnitId". */
  public static final class AdmobProvider extends BannerProvider {
    public String adUnitId;

    public AdmobProvider(Context context) {
      super(context);
    }

    @Override
    public void loadSettings(JSONObject json) throws JSONException {
      // The key is required; when it is missing, getString throws and create fails.
      adUnitId = json.getString("adUnitId");
    }

    @Override
    public BannerView.AdContent createBanner(Context context, AdSize adSize, DispatchRunnable callback) {
      Activity activity = UiUtils.findActivity(context);
      // When no activity is found for the context there is no banner.
      return activity == null ? null : new AdmobBannerContent(this, activity, adSize, context);
    }
  }
}

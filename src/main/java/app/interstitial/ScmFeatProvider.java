/*
 * Banner provider registered under "SCMFeat" that returns PromoFactory content unless a banner was
 * shown within the frequency cap. The cap, in seconds, comes from the "freqcap" setting. The
 * static lastShownTime, set by PromoFactory.createView, is shared by all instances.
 */
package app.interstitial;

import ads.scm.BannerProvider;
import ads.scm.BannerView;
import ads.scm.ProviderFactory;
import android.content.Context;
import android.os.SystemClock;
import app.ads.DispatchRunnable;

import java.util.Map;

import org.json.JSONObject;

public final class ScmFeatProvider extends BannerProvider {

  public int freqCapSeconds;
  public static volatile long lastShownTime;

  public static void registerFeature() {
    ProviderFactory.Factory factory = ScmFeatProvider::new;
    Map<String, ProviderFactory.Factory> map = ProviderFactory.factories;
    // A factory already under this key is kept, so repeated calls register it only once.
    if (!map.containsKey("SCMFeat")) {
      map.put("SCMFeat", factory);
    }
  }

  public ScmFeatProvider(Context context) {
    super(context);
  }

  @Override
  public void loadSettings(JSONObject json) {
    try {
      // Falls back to 180 seconds when the key is missing or its value is not an integer.
      freqCapSeconds = Integer.parseInt(json.optString("freqcap",
          Integer.toString(3 * 60)));
    } catch (Exception e) {
      freqCapSeconds = 3 * 60;
    }
  }

  @Override
  public BannerView.AdContent createBanner(Context context, BannerProvider.AdSize size,
      DispatchRunnable dispatchRunnable) {
    // Within the cap no banner is made: with a 180 s cap, a banner shown 100 s ago gives null,
    // while one shown 200 s ago lets a new PromoFactory be returned.
    if (lastShownTime > SystemClock.elapsedRealtime() - freqCapSeconds * 1000L) {
      return null;
    }

    return new PromoFactory(this, context, dispatchRunnable);
  }
}

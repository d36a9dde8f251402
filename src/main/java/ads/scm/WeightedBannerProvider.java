/*
 * Provider that picks among child providers at random, in proportion to their weights, and falls
 * back to the others on failure. loadSettings pairs the "pw" weights with the "pconf" configs by
 * index and builds each child through ProviderFactory.
 */
package ads.scm;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.DispatchRunnable;


public final class WeightedBannerProvider extends BannerProvider {
  public final ArrayList<WeightedEntry> entries = new ArrayList<>();

  public WeightedBannerProvider(Context context) {
    super(context);
  }

  @Override
  public void loadSettings(JSONObject json) throws JSONException {
    // The number of weights sets how many children are built; a "pconf" array shorter than that
    // throws JSONException.
    JSONArray weights = json.getJSONArray("pw");
    JSONArray providersArray = json.getJSONArray("pconf");

    for (int i = 0; i < weights.length(); i++) {
      WeightedEntry entry = new WeightedEntry();
      entry.provider = ProviderFactory.create(context, providersArray.getJSONObject(i));
      entry.weight = weights.getDouble(i);
      entries.add(entry);
    }
  }

  @Override
  public BannerView.AdContent createBanner(Context context, AdSize adSize, DispatchRunnable callback) {
    // Works on a copy so that removing failed providers does not change entries for later calls.
    @SuppressWarnings("unchecked") ArrayList<WeightedEntry> providersToTry =
        (ArrayList<WeightedEntry>) entries.clone();
    while (providersToTry.size() > 0) {
      double totalWeight = 0;
      for (WeightedEntry entry : providersToTry) {
        totalWeight += entry.weight;
      }

      // Pick a provider at random, in proportion to its weight.
      int nrProvider;
      double target = Math.random();
      for (nrProvider = 0; nrProvider < providersToTry.size(); nrProvider++) {
        // Subtracts normalized weights from a uniform draw in [0, 1). With weights 1 and 3 and a
        // draw of 0.6: 0.6 − 0.25 = 0.35, then 0.35 − 0.75 < 0, so index 1 is chosen.
        target -= providersToTry.get(nrProvider).weight / totalWeight;
        if (target < 0) {
          break;
        }
      }

      // Covers rounding that leaves target non-negative after the last entry, and a zero total
      // weight, where the division yields NaN and no entry matches; both select the last entry.
      if (nrProvider >= providersToTry.size()) {
        nrProvider = providersToTry.size() - 1;
      }

      WeightedEntry chosenProvider = providersToTry.get(nrProvider);
      BannerView.AdContent banner = chosenProvider.provider.createBanner(context, adSize, callback);
      if (banner != null) {
        return banner;
      }

      // A provider that returned null is dropped, and the rest are redrawn with renormalized
      // weights; null is returned once all have failed.
      providersToTry.remove(nrProvider);
    }
    return null;
  }

  public static final class WeightedEntry {
    public double weight;
    public BannerProvider provider;
  }
}

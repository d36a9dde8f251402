/*
 * Pools the ads of one or more config responses with a weight each, and poll draws one at weighted
 * random and removes it, so every offered ad is handed out at most once.
 */
package mediation;

import java.util.ArrayList;

import proto.MediatedAd;
import proto.MediationConfigResponse;

/**
 * The networks of the mediation configs, handed out one at a time, each drawn at random in
 * proportion to its weight among those left.
 */
public final class ConfigQueue {
  public final ArrayList<MediatedAd> ads = new ArrayList<>();
  public final ArrayList<Float> weights = new ArrayList<>();

  /** A network without a weight gets weight 1. */
  public void offer(MediationConfigResponse response) {
    // ads and weights are parallel lists, where one index always refers to one ad, so both are
    // appended and removed together.
    for (int i = 0; i < response.entries.size(); i++) {
      ads.add(response.entries.get(i));
      weights.add(i < response.weights.size() ? response.weights.get(i) : 1f);
    }
  }

  /** Null when none is left. */
  public MediatedAd poll() {
    if (ads.isEmpty()) {
      return null;
    }
    double total = 0;
    for (float weight : weights) {
      total += weight;
    }
    // With weights [1, 3] the total is 4; target 0.5 drops below zero at index 0, while target 2.5
    // leaves 1.5 and falls through to index 1.
    double target = Math.random() * total;
    int i = 0;
    // The last one is taken when rounding or zero weights leave the target unspent.
    for (; i < ads.size() - 1; i++) {
      target -= weights.get(i);
      if (target < 0) {
        break;
      }
    }
    weights.remove(i);
    return ads.remove(i);
  }
}

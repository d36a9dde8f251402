/*
 * Holds the SDK's global switches as static singletons. The promotion flag is copied from AdConfig
 * on refresh, while each Feature reads Experiments.seeds on every call, so experiment features
 * follow the seeds as soon as they change.
 */
package app.interstitial;

import android.content.Context;

import app.core.Experiments;
import app.settings.AdConfig;

/**
 * The ad SDK's switches: its promotions (off while the user has ads switched off), the session
 * timer, and features that each follow one experiment of the user (on when its seed is odd).
 */
public final class PromoFeatures {
  public static final PromoFeatures instance = new PromoFeatures();
  public static final Feature logging = new Feature(Experiments.Experiment.EXPERIMENT_0);
  public static final Feature mediationShortTtl = new Feature(Experiments.Experiment.EXPERIMENT_1);
  public static final Feature adRefresh = new Feature(Experiments.Experiment.EXPERIMENT_2);

  public final SessionTimer sessionTimer = new SessionTimer();
  /**
   * Starts true and stays true until the first refresh; volatile so that a value written by
   * refresh is seen by readers on any thread.
   */
  public volatile boolean enabled = true;

  public boolean isEnabled() {
    return enabled;
  }

  /** Re-reads the switches after the settings changed. */
  public void refresh(Context context, boolean force) {
    enabled = AdConfig.instance.isEnabled();
  }

  public static final class Feature {
    public final Experiments.Experiment experiment;

    public Feature(Experiments.Experiment experiment) {
      this.experiment = experiment;
    }

    public boolean isEnabled() {
      long[] seeds = Experiments.seeds;
      // Example: a seed of 7 turns the feature on and a seed of 4 leaves it off; while the seeds
      // array is null, every feature is off.
      return seeds != null && (seeds[experiment.ordinal()] & 1) == 1;
    }
  }
}

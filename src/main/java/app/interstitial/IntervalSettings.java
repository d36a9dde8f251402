/*
 * Returns the Frequency that AdSettings.create builds from the interval key, the default interval
 * and the sample key.
 */
package app.interstitial;

import proto.InterstitialEvent;

/** The show frequency an interstitial event falls back to (see AdSettings). */
public final class IntervalSettings {
  public static InterstitialEvent.Frequency load(String intervalKey, long defaultInterval, String sampleKey) {
    return AdSettings.create(intervalKey, defaultInterval, sampleKey);
  }
}

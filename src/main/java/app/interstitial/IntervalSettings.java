package app.interstitial;

import proto.RequestContext;

/** The show frequency an interstitial event falls back to (see AdSettings). */
public final class IntervalSettings {
  public static RequestContext.Frequency load(String intervalKey, long defaultInterval, String sampleKey) {
    return AdSettings.create(intervalKey, defaultInterval, sampleKey);
  }
}

/*
 * Builds a Frequency message from remote settings, falling back to the given interval and to a
 * sample of 1.0.
 */
package app.interstitial;

import proto.GeneratedMessageBuilder;
import proto.InterstitialEvent;

/** The frequency an ad may show with, from the remote settings. */
public final class AdSettings {
  /** Interval in seconds (intervalKey, else defaultInterval) and the share of chances taken (sampleKey, else all). */
  public static InterstitialEvent.Frequency create(String intervalKey, long defaultInterval, String sampleKey) {
    GeneratedMessageBuilder.Builder<InterstitialEvent.Frequency> builder = InterstitialEvent.Frequency.newBuilder();
    // The fields are set directly on builder.instance after copyOnWrite and before build, and this
    // order has to stay.
    builder.copyOnWrite();
    InterstitialEvent.Frequency frequency = builder.instance;
    frequency.bitField0 |= 3;
    frequency.interval = RemoteSettings.getLong(intervalKey, defaultInterval);
    frequency.sample = RemoteSettings.getDouble(sampleKey, 1.0);
    return builder.build();
  }
}

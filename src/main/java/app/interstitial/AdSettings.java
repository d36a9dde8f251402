package app.interstitial;

import proto.GeneratedMessageBuilder;
import proto.RequestContext;

/** The frequency an ad may show with, from the remote settings. */
public final class AdSettings {
  /** Interval in seconds (intervalKey, else defaultInterval) and the share of chances taken (sampleKey, else all). */
  public static RequestContext.Frequency create(String intervalKey, long defaultInterval, String sampleKey) {
    GeneratedMessageBuilder.Builder<RequestContext.Frequency> builder = RequestContext.Frequency.newBuilder();
    builder.copyOnWrite();
    RequestContext.Frequency frequency = builder.instance;
    frequency.bitField0 |= 3;
    frequency.interval = RemoteSettings.getLong(intervalKey, defaultInterval);
    frequency.sample = RemoteSettings.getDouble(sampleKey, 1.0);
    return builder.build();
  }
}

/*
 * Carries a tracking id and two lists whose entries belong together by index, so packageNames[i]
 * goes with offerIds[i].
 */
package proto;

import java.util.List;

/** What the offer-wall page hands the bridge: its tracking id and the offers, paired by index. */
public final class ImpressionParams extends GeneratedMessageBuilder {
  static final String FIELDS = "trackingId packageNames offerIds";
  public static final ImpressionParams DEFAULT_INSTANCE = new ImpressionParams();

  public int bitField;
  public String trackingId;
  public List<String> packageNames;
  public List<String> offerIds;
}

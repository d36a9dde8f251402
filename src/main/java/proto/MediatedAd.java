/*
 * Stored in MediationConfigResponse.entries. getNetwork() returns the network code as held, which
 * is 0 on a message where it was never set.
 */
package proto;

/**
 * One network of a mediation config: its network code (bit 1), ad unit id (bit 2), tracking token
 * (bit 4) and the ad unit id to use after a no-fill (bit 8).
 */
public final class MediatedAd extends GeneratedMessageBuilder {
  static final String FIELDS = "network adUnitId trackingToken noFillAdUnitId";
  public static final MediatedAd DEFAULT_INSTANCE = new MediatedAd();

  public int bitField;
  public int network;
  public String adUnitId;
  public String trackingToken;
  public String noFillAdUnitId;

  public int getNetwork() {
    return network;
  }
}

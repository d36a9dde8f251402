/*
 * Holds a list of MediatedAd entries beside a list of float weights, the token to send with the
 * next MediationConfigRequest, and the config's lifetime in seconds.
 */
package proto;

import java.util.List;

/**
 * The mediation server's answer: the networks to try with their weights, a token for the next
 * request and how long the config may be kept.
 */
public final class MediationConfigResponse extends GeneratedMessageBuilder {
  static final String FIELDS = "entries weights token ttlSeconds";
  public static final MediationConfigResponse DEFAULT_INSTANCE = new MediationConfigResponse();

  public List<MediatedAd> entries;
  public List<Float> weights;
  public String token;
  public long ttlSeconds;
}

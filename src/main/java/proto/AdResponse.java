/*
 * Field numbers follow FIELDS order with number 2 unused; noCache, third in that list, gets bit 1
 * << 2 = 4, and each list gets one entry per occurrence read.
 */
package proto;

import java.util.List;

/** The ad server's answer to "ba": the offered apps with their weights; bit 4 asks not to cache it. */
public final class AdResponse extends GeneratedMessageBuilder {
  static final String FIELDS = "baseUrl - noCache packageNames weights offers";
  public static final AdResponse DEFAULT_INSTANCE = new AdResponse();

  public int bitField;
  public String baseUrl;
  public boolean noCache;
  public List<String> packageNames;
  public List<Integer> weights;
  public List<Offer> offers;
}

/*
 * A value type for ad ids. parse reads the text form and toString writes it back. equals and
 * hashCode both use id and adType, so ids work as map keys. The interstitial and banner flags are
 * derived once from adType.
 */
package ads.core;

/**
 * An SDK ad id: a number and the ad type it serves (1 interstitial, 2 banner, as in
 * AdEnumMapper.adTypeName). Written as the number for an interstitial id, "b" and the number for a
 * banner id.
 */
public final class AdInfo {
  /** The id of the interstitial shown when the app is left. */
  public static final AdInfo EXIT_AD = new AdInfo(1, 1);
  /** The id of an interstitial that names none. */
  public static final AdInfo DEFAULT = new AdInfo(0, 1);

  public final int id;
  public final int adType;
  public final boolean interstitial;
  public final boolean banner;

  public AdInfo(int id, int adType) {
    this.id = id;
    this.adType = adType;
    interstitial = adType == 1;
    banner = adType == 2;
  }

  /** Null when the text is no ad id. */
  public static AdInfo parse(String text) {
    // Example: "b12" gives id 12 of type 2 and "7" gives id 7 of type 1. "b" or "bx" leave no
    // number, so parse returns null.
    boolean banner = text.startsWith("b");
    try {
      return new AdInfo(Integer.parseInt(banner ? text.substring(1) : text), banner ? 2 : 1);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof AdInfo && ((AdInfo) o).id == id && ((AdInfo) o).adType == adType;
  }

  @Override
  public int hashCode() {
    // Both fields feed the hash, for example (1,1) gives 4 and (0,1) gives 1, so equal ids always
    // hash alike.
    return id * 3 + adType;
  }

  @Override
  public String toString() {
    // Only type 2 gets the "b" prefix, so parse(toString()) returns an equal id for types 1 and 2.
    return banner ? "b" + id : String.valueOf(id);
  }
}

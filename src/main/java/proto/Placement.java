/*
 * Each constant carries the numeric id sent to the ad server. fromId() scans all values in order
 * and maps an id back, so ids must stay unique for the mapping to hold.
 */
package proto;

/** Why a screen (offer wall, interstitial) is shown: the source the ad server is told. */
public enum Placement {
  DIRECT(1), SKIPPED_INTERSTITIAL(2), USER_COMEBACK_INTERSTITIAL_EVENT(3), ACTIVITY_STARTED_INTERSTITIAL_EVENT(4),
  NO_PLAY_STORE(5);

  public final int id;

  Placement(int id) {
    this.id = id;
  }

  /** Null for an unknown id. */
  public static Placement fromId(int id) {
    for (Placement placement : values()) {
      if (placement.id == id) {
        return placement;
      }
    }
    return null;
  }
}

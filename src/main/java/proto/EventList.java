/*
 * Single repeated field 1; each occurrence is parsed into a new InterstitialEvent and appended.
 */
package proto;

import java.util.List;

/** The interstitial events of the "actintevts" setting. */
public final class EventList extends GeneratedMessageBuilder {
  static final String FIELDS = "events";
  public static final EventList DEFAULT_INSTANCE = new EventList();

  public List<InterstitialEvent> events;
}

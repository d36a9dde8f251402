/*
 * Wraps a StatsLog event built from a level and a tag, and sends it when send is called.
 */
package app.interstitial;

/** The screens' debug log: an event goes to the SDK's StatsLog. */
public final class Debug {
  public static final class Event {
    public final StatsLog.LogEvent event;

    public Event(int level, String tag) {
      event = new StatsLog.LogEvent(level, tag);
    }

    public void send() {
      event.send();
    }
  }
}

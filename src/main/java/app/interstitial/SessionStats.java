/*
 * One shared record reached through get(); its plain, unsynchronised fields start at zero until
 * sessions are recorded.
 */
package app.interstitial;

/** The sessions of this process (kept by ActivityInitializer): how many began, when the last began and ended. */
public final class SessionStats {
  private static final SessionStats instance = new SessionStats();
  public int sessionCount;
  public long sessionStart;
  public long sessionEnd;

  public static SessionStats get() {
    return instance;
  }
}

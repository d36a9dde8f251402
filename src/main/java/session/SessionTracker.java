/*
 * Only holds the Activity it was made for, and that final reference never changes.
 */
package session;

import android.app.Activity;

/** The screen whose session is tracked (made when UpgradeDialog.trackSession is set). */
public final class SessionTracker {
  public final Activity host;

  public SessionTracker(Activity host) {
    this.host = host;
  }
}

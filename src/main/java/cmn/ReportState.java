/*
 * Starts false; CrashStore.install flips it with compareAndSet, so only one send task starts per
 * process.
 */
package cmn;

import java.util.concurrent.atomic.AtomicBoolean;

/** Crash reports are sent at most once per process. */
public final class ReportState {
  public static final AtomicBoolean sendStarted = new AtomicBoolean();
}

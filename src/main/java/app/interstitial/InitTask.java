/*
 * Calls AlarmJobScheduler.ensureScheduled each time it runs, and nothing else.
 */
package app.interstitial;

public final class InitTask implements Runnable {
    @Override
    public void run() {
        AlarmJobScheduler.ensureScheduled();
    }
}

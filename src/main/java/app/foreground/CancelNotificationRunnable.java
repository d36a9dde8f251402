package app.foreground;

import androidx.work.impl.foreground.SystemForegroundService;

/**
 * Counterpart of NotifyRunnable. Pass the same id that was used when the notification was posted.
 */
public final class CancelNotificationRunnable implements Runnable {
    public final SystemForegroundService service;
    public final int notificationId;

    public CancelNotificationRunnable(SystemForegroundService service, int notificationId) {
        this.service = service;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {
        this.service.i.cancel(this.notificationId);
    }
}

/*
 * Turns each log callback into a short ErrorReport and queues it on the metrics reporter's
 * executor. This happens only when the logging feature is enabled and the remote "convoff" setting
 * is 0 or absent.
 */
package app.interstitial;

import ads.core.LogCallback;
import proto.ErrorReport;

public final class LogEventListener implements LogCallback {
    public static LogEventListener instance;

    @Override
    public final void onLog(int level, String message) {
        if (PromoFeatures.logging.isEnabled() && RemoteSettings.getInt(0, "convoff") == 0) {
            // Messages are cut to their first 20 characters; a null message throws here.
            if (message.length() > 20)
                message = message.substring(0, 20);
            ErrorReport.Builder builder = ErrorReport.newBuilder();
            long now = System.currentTimeMillis();
            builder.copyOnWrite();
            ErrorReport pending = builder.instance;
            // Bit 4 marks the timestamp as set, and bit 2 marks the type.
            pending.bitField |= 4;
            pending.timestamp = now;
            builder.setMessage(message);
            builder.copyOnWrite();
            pending = builder.instance;
            pending.bitField |= 2;
            pending.type = level;
            ErrorReport report = builder.build();
            MetricsReporter logger = MetricsReporter.getInstance();
            // Work is handed to the executor, so the caller does not wait for the record to be
            // stored.
            logger.executor.submit(new EventAppendTask(logger, report, 10000L));
        }
    }
}

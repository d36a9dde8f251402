/*
 * Runs on the log handler thread. It makes sure logging has started, appends one entry to the log
 * file, and asks StatsLog to upload once the log is over an hour old or larger than 40000 bytes.
 */
package app.interstitial;

import app.core.Preconditions;

import com.google.protobuf.CodedOutputStream;

import proto.LogEntry;

import java.io.FileOutputStream;

/**
 * Runnable to append a log entry to the log file, uploading the log when needed.
 */
public final class SendLogRunnable implements Runnable {

    public final LogEntry.Builder builder;

    public SendLogRunnable(LogEntry.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void run() {
        StatsLog.startLog("from_send", true);
        if (StatsLog.logStarted) {
            try {
                LogEntry entry = builder.build();
                byte[] eventBytes = entry.toByteArray();
                try (FileOutputStream fos = new FileOutputStream(StatsLog.logFile, true)) {
                    CodedOutputStream out = CodedOutputStream.newInstance(fos, 4096);
                    // writeByteArrayNoTag puts a varint length before the bytes, which lets
                    // startLog read the first entry back with readByteArray.
                    out.writeByteArrayNoTag(eventBytes);
                    out.flush();
                }
                if (System.currentTimeMillis() - StatsLog.lastLogTime > 60 * 60 * 1000L
                        || StatsLog.logFile.length() > 40000L) {
                    StatsLog.flushPendingLog();
                }
            } catch (Exception e) {
                // Any failure while building, writing or flushing deletes the whole file and
                // clears logStarted, so new events are dropped.
                Preconditions.logWarning("Exception during logging", e);
                StatsLog.logFile.delete();
                StatsLog.logStarted = false;
            }
        }
    }
}

/*
 * Keeps an event log in the cache directory and uploads it to a debug log server, only for a fixed
 * set of package names. startLogAsync installs a hook that turns precondition messages into events
 * and posts startLog to a single handler thread. That thread also runs every SendLogRunnable, so
 * file writes happen in order. LogEvent builds one entry, and send() queues it for that thread.
 * The writer then calls flushPendingLog, which renames the log to a pending file and uploads it on
 * a worker pool, keeping that file until a call succeeds.
 */
package app.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import app.core.AppContext;
import app.core.AppProperties;
import app.core.BackgroundTask;
import app.core.Preconditions;
import app.rpc.ServerClient;
import cmn.ServerConfig;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;

import proto.DebugLogResponse;
import proto.DebugLogUpload;
import proto.DeviceReport;
import proto.GeneratedMessageBuilder;
import proto.LogEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 * Logging of events, to be sent to a server.
 */
public final class StatsLog {

    /**
     * Wall-clock time of a reopened log's first entry, of a new log's start or of the last flush;
     * SendLogRunnable compares it to now for the hourly upload.
     */
    public static volatile long lastLogTime;
    /**
     * While false, the LogEvent constructor leaves builder null, so every later call on that event
     * does nothing.
     */
    public static volatile boolean logStarted;
    public static volatile boolean contextChecked;
    public static File logFile;
    public static File pendingFile;
    public static volatile boolean hookInstalled;
    /**
     * Per-thread slot for the newest event not yet sent; send() clears it.
     */
    public static ThreadLocal<LogEvent> currentEvent = new ThreadLocal<>();

    /**
     * With log true, as the writer calls it before each entry, this only reopens an existing log.
     * With log false, as posted by startLogAsync, it also starts a new log when none was reopened.
     */
    public static void startLog(String infoMsg, boolean log) {
        if (log && contextChecked) {
            return;
        }
        Context context = AppContext.appContext;
        // With no application context nothing is set, so a later call can try again.
        if (context == null) {
            return;
        }
        contextChecked = true;
        String pkg = context.getPackageName();
        // For any other package logStarted stays false, and every LogEvent is dropped.
        if (!("com.zalnonex.colortwister".equals(pkg)
                || "com.zalnonex.promotest".equals(pkg)
                || "com.zalnonex.square".equals(pkg)
                || "com.zalnonex.pipes".equals(pkg)
                || "com.appspot.swisscodemonkeys.camerafx".equals(pkg))) {
            return;
        }
        if (logFile == null) {
            logFile = new File(context.getCacheDir(), "ab_dl");
            pendingFile = new File(context.getCacheDir(), "ab_dls");
        }
        if (logFile.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(logFile);
                CodedInputStream in = CodedInputStream.newInstance(is);
                // Reads only the first length-prefixed entry; its timestamp becomes lastLogTime,
                // so the hourly flush counts from when the file was begun.
                LogEntry block = GeneratedMessageBuilder.parseFrom(LogEntry.DEFAULT_INSTANCE, in.readByteArray());
                lastLogTime = block.timestamp;
                logStarted = true;
                // The reopen event is created only after logStarted is set, because the
                // constructor drops events before that.
                LogEvent event = new LogEvent(11, "reopen_log");
                event.setMessage(infoMsg);
                event.putValue(4, 20230112);
                event.send();
            } catch (Exception e) {
                // Discard an unreadable log file
                logFile.delete();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                        // Ignored
                    }
                }
            }
        }
        // Reached with logStarted false when no file exists or it could not be read; with log
        // true, no new log is started.
        if (!logStarted && !log) {
            lastLogTime = System.currentTimeMillis();
            logStarted = true;
            LogEvent event = new LogEvent(11, "new_log");
            event.setMessage(infoMsg);
            event.putValue(4, 20230112);
            event.send();
        }
    }

    /**
     * Backoff state: the elapsed-realtime start of the last upload attempt, and the number of
     * attempts since the last success.
     */
    public static long lastUploadTime;
    public static long uploadCount;

    public static synchronized void flushPendingLog() {
        if (logFile == null || AppProperties.instance == null || !ViewUtils.isOnline()) {
            return;
        }
        // Wait a little longer after each upload attempt
        long now = SystemClock.elapsedRealtime();
        // Each attempt adds 30 s to the wait: after 1 attempt the next needs 30 s, after 3 it
        // needs 90 s; with uploadCount 0 the check passes.
        if (now < lastUploadTime + uploadCount * 30 * 1000) {
            return;
        }
        lastUploadTime = SystemClock.elapsedRealtime();
        uploadCount++;

        try {
            // Moves the current log aside, unless an unsent one is still there. Resetting
            // lastLogTime makes the hourly check count from this flush.
            if (!pendingFile.exists()) {
                // If a pending file is left from a failed upload, it is sent again, and new
                // entries keep going to the log file.
                logFile.renameTo(pendingFile);
            }
            lastLogTime = System.currentTimeMillis();
        } catch (Exception e) {
            // Ignore
        }
        try {
            if (!pendingFile.exists()) {
                return;
            }
            FileInputStream fis = new FileInputStream(pendingFile);
            // The whole pending file is read on the caller's thread into an immutable ByteString,
            // and the worker uploads those bytes.
            final ByteString pendingBytes = ByteString.readFrom(fis);
            fis.close();
            BackgroundTask.runOnWorkerPool(new Runnable() {
                @Override
                public void run() {
                    ServerConfig.Builder httpReqBuilder =
                            new ServerConfig.Builder(
                                    "https://tracker-b.stats.example,https://tracker-c.stats.example");
                    httpReqBuilder.path = "/api/stats?action=";
                    httpReqBuilder.serverKey = "server_debuglog";
                    httpReqBuilder.port = 8112;
                    httpReqBuilder.secure = true;
                    ServerConfig httpReq = new ServerConfig(httpReqBuilder);
                    ServerClient client = new ServerClient(httpReq);
                    GeneratedMessageBuilder.Builder<DebugLogUpload> builder = DebugLogUpload.newBuilder();
                    builder.copyOnWrite();
                    DebugLogUpload upload = builder.instance;
                    Objects.requireNonNull(pendingBytes);
                    upload.bitField0 |= 1;
                    upload.logData = pendingBytes;
                    DeviceReportBuilder reportBuilder = new DeviceReportBuilder();
                    reportBuilder.locationEnabled = true;
                    DeviceReport deviceReport = reportBuilder.buildReport(null, false);
                    builder.copyOnWrite();
                    DebugLogUpload uploadWithInfo = builder.instance;
                    uploadWithInfo.clientInfo = deviceReport;
                    uploadWithInfo.bitField0 |= 2;
                    try {
                        // Only a completed call deletes the pending file and resets the backoff.
                        // An IOException leaves both in place, so a later flush retries the same
                        // data after the longer wait.
                        client.call(builder.build(), DebugLogResponse.DEFAULT_INSTANCE);
                        synchronized (StatsLog.class) {
                            pendingFile.delete();
                            lastUploadTime = 0;
                            uploadCount = 0;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // If the pending file can't be read, it is deleted and logStarted is cleared, so
            // events are dropped until startLog begins a new log.
            Preconditions.logWarning("Exception reading log file", e);
            pendingFile.delete();
            logStarted = false;
        }
    }

    public static HandlerThread logThread;
    public static Handler logHandler;

    /**
     * Does nothing once logging is running. Otherwise it installs the precondition hook only once,
     * then posts startLog with log false, so the file work happens on the log thread.
     */
    public static synchronized void startLogAsync(final String message) {
        if (!logStarted) {
            synchronized (StatsLog.class) {
                if (!hookInstalled) {
                    hookInstalled = true;
                    // Report precondition failures as log events as well
                    Preconditions.sink =
                            new PreconditionListener(Preconditions.sink);
                }
            }
            ensureLogThread();
            logHandler.post(new Runnable() {
                @Override
                public void run() {
                    startLog(message, false);
                }
            });
        }
    }

    /**
     * Lazily creates the single log thread and its handler; every caller shown holds the class
     * lock, so only one is made.
     */
    public static void ensureLogThread() {
        if (logHandler == null) {
            logThread = new HandlerThread("abl");
            logThread.start();
            logHandler = new Handler(logThread.getLooper());
        }
    }

    /**
     * Wraps the previous sink: each message still reaches it and is also recorded as a
     * precondition event. LogLevel ordinals 0, 1 and 2 give levels 5, 4 and 3.
     */
    public static final class PreconditionListener implements Preconditions.LogSink {

        public Preconditions.LogSink delegate;

        public PreconditionListener(Preconditions.LogSink delegate) {
            this.delegate = delegate;
        }

        @Override
        public void log(Preconditions.LogLevel level, String msg) {
            if (delegate != null) {
                delegate.log(level, msg);
            }
            int logLevel;
            switch (level.ordinal()) {
                case 0:
                    logLevel = 5;
                    break;
                case 1:
                    logLevel = 4;
                    break;
                case 2:
                    logLevel = 3;
                    break;
                default:
                    logLevel = 0;
                    break;
            }
            LogEvent event = new LogEvent(logLevel, "precondition");
            event.setMessage(msg);
            event.send();
        }
    }

    /**
     * Holds one entry with wall time, elapsed time, level and tag; putValue, setMessage and
     * addEntries fill it before send().
     */
    public static final class LogEvent {
        public LogEntry.Builder builder;

        public LogEvent(int level, String tag) {
            if (!logStarted) {
                return;
            }
            LogEntry.Builder entryBuilder = LogEntry.newBuilder();
            long time = SystemClock.elapsedRealtime();
            long now = System.currentTimeMillis();
            entryBuilder.copyOnWrite();
            LogEntry entry = entryBuilder.instance;
            entry.bitField0 |= 1;
            entry.timestamp = now;
            entryBuilder.copyOnWrite();
            entry = entryBuilder.instance;
            entry.bitField0 |= 2;
            entry.elapsedRealtime = time;
            entryBuilder.copyOnWrite();
            entry = entryBuilder.instance;
            if (level == 0) {
                throw new NullPointerException();
            }
            entry.bitField0 |= 4;
            entry.level = level;
            entryBuilder.copyOnWrite();
            entry = entryBuilder.instance;
            Objects.requireNonNull(tag);
            entry.bitField0 |= 0x10;
            entry.tag = tag;
            this.builder = entryBuilder;
            // An event of this thread that was never sent goes out now, marked as forgotten
            LogEvent oldEvent = currentEvent.get();
            if (oldEvent != null) {
                LogEntry.Builder oldBuilder = oldEvent.builder;
                String message = oldEvent.builder.instance.message + " -- forgotten log()";
                oldBuilder.copyOnWrite();
                LogEntry oldEntry = oldBuilder.instance;
                oldEntry.bitField0 |= 0x20;
                oldEntry.message = message;
                oldEvent.send();
            }
            currentEvent.set(this);
        }

        /**
         * Stores value under key, so a repeated key keeps the last value; this does nothing after
         * send() or when logging was off.
         */
        public void putValue(int key, int value) {
            LogEntry.Builder current = builder;
            if (current == null) {
                return;
            }
            current.copyOnWrite();
            LogEntry entry = current.instance;
            // copyOnWrite() gave the entry its own map.
            entry.values.put(key, value);
        }

        public void setMessage(String message) {
            LogEntry.Builder current = builder;
            if (current == null) {
                return;
            }
            current.copyOnWrite();
            LogEntry entry = current.instance;
            Objects.requireNonNull(message);
            entry.bitField0 |= 0x20;
            entry.message = message;
        }

        /**
         * Appends the given items to the entry's list; a null list, or an event that was sent or
         * made while logging was off, does nothing.
         */
        public void addEntries(List entries) {
            LogEntry.Builder current = builder;
            if (current == null || entries == null) {
                return;
            }
            current.copyOnWrite();
            LogEntry entry = current.instance;
            List<Long> list = entry.entries;
            // copyOnWrite() gave the entry its own list.
            list.addAll(entries);
        }

        /**
         * Hands the builder to the log thread, where SendLogRunnable builds and writes it.
         * Clearing builder and the thread slot makes a second send() do nothing, and keeps a later
         * event from resending this one as forgotten.
         */
        public void send() {
            LogEntry.Builder toSend = builder;
            if (toSend == null) {
                return;
            }
            synchronized (StatsLog.class) {
                ensureLogThread();
                logHandler.post(new SendLogRunnable(toSend));
            }
            builder = null;
            currentEvent.remove();
        }
    }
}

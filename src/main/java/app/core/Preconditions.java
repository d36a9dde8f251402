/*
 * Internal reporting helpers. Messages go to an optional LogSink at a level, and warnings are also
 * forwarded to ErrorReporter. describe flattens an exception's cause chain into one line. Only
 * checkKeyProvided throws; check and fail log and return.
 */
package app.core;

import android.text.TextUtils;

import app.util.IoUtils;
import cmn.ErrorReporter;

public final class Preconditions {
    /**
     * Null disables logging; any Throwable the sink throws is swallowed.
     */
    public static LogSink sink;

    /**
     * When keySet is false, logs FATAL to the sink and then throws IllegalStateException.
     */
    public static void checkKeyProvided(boolean keySet) {
        if (keySet) {
            return;
        }
        LogLevel level = LogLevel.FATAL;
        if (sink != null) {
            try {
                sink.log(level, "no public key provided");
            } catch (Throwable ignore) {
            }
        }
        IllegalStateException e = new IllegalStateException("no public key provided");
        int mode = IoUtils.mode;
        throw e;
    }

    /**
     * Logs only to the sink, at DEBUG, as "msg describe(e)", or just describe(e) when msg is
     * empty; nothing reaches ErrorReporter.
     */
    public static void logError(String msg, Throwable e) {
        String text;
        if (!TextUtils.isEmpty(msg)) {
            text = new StringBuilder(msg).append(" ").append(describe(e)).toString();
        } else {
            text = describe(e);
        }
        if (sink != null) {
            try {
                sink.log(LogLevel.DEBUG, text);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * With a message, the exception forwarded to ErrorReporter is a new IllegalStateException
     * whose message is the combined text, not e itself.
     */
    public static void logWarning(String msg, Throwable e) {
        String text;
        if (!TextUtils.isEmpty(msg)) {
            text = new StringBuilder(msg).append(" ").append(describe(e)).toString();
            e = new IllegalStateException(text);
        } else {
            text = describe(e);
        }
        if (sink != null) {
            try {
                sink.log(LogLevel.WARN, text);
            } catch (Throwable ignore) {
            }
        }
        ErrorReporter.report("Preconditions warning", e);
    }

    /**
     * Checks whether the specified condition is true. If it is not, the message is reported as an error.
     */
    public static void check(String message, boolean condition) {
        if (!condition) {
            fail(message);
        }
    }

    /**
     * Checks whether the specified condition is true. If it is not, the message is reported as a warning.
     */
    public static void checkWarn(String message, boolean condition) {
        if (!condition) {
            warn(message);
        }
    }

    /**
     * Report an internal error. Use fail where the control flow should not reach.
     */
    public static void fail(String error) {
        // Goes through logError, so a failed check neither throws nor reaches ErrorReporter.
        logError("", new IllegalStateException(error));
    }

    /**
     * Report an internal warning.
     */
    public static void warn(String error) {
        logWarning("", new IllegalStateException(error));
    }

    /**
     * e must not be null; e.g. an IOException caused by an EOFException gives "java.io.IOException
     * < java.io.EOFException", with each toString also carrying its message if any.
     */
    public static String describe(Throwable e) {
        StringBuilder result = new StringBuilder(e.toString());
        while (e.getCause() != null) {
            e = e.getCause();
            result.append(" < ");
            result.append(e.toString());
        }
        return result.toString();
    }

    public interface LogSink {
        void log(LogLevel level, String message);
    }

    public enum LogLevel {
        FATAL, WARN, DEBUG
    }
}

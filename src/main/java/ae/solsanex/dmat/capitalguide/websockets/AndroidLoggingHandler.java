package ae.solsanex.dmat.capitalguide.websockets;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Sends java.util.logging records (as written by the socket.io client) to logcat. The tag is the
 * end of the logger name, cut to the 23 characters logcat allows.
 */
public class AndroidLoggingHandler extends Handler {

    private static final int MAX_TAG_LENGTH = 23;

    /**
     * Replaces every handler of the root logger with the given one.
     */
    public static void reset(Handler rootHandler) {
        Logger rootLogger = LogManager.getLogManager().getLogger("");
        for (Handler handler : rootLogger.getHandlers()) {
            rootLogger.removeHandler(handler);
        }
        rootLogger.addHandler(rootHandler);
    }

    @Override
    public void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        String name = String.valueOf(record.getLoggerName());
        String tag = name.length() > MAX_TAG_LENGTH ? name.substring(name.length() - MAX_TAG_LENGTH) : name;
        int priority = getAndroidPriority(record.getLevel());
        Log.println(priority, tag, String.valueOf(record.getMessage()));
        if (record.getThrown() != null) {
            Log.println(priority, tag, Log.getStackTraceString(record.getThrown()));
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    /**
     * SEVERE maps to ERROR, WARNING to WARN, INFO to INFO, FINE to DEBUG and anything finer to
     * VERBOSE.
     */
    private static int getAndroidPriority(Level level) {
        int value = level.intValue();
        if (value >= Level.SEVERE.intValue()) {
            return Log.ERROR;
        } else if (value >= Level.WARNING.intValue()) {
            return Log.WARN;
        } else if (value >= Level.INFO.intValue()) {
            return Log.INFO;
        } else if (value >= Level.FINE.intValue()) {
            return Log.DEBUG;
        } else {
            return Log.VERBOSE;
        }
    }
}

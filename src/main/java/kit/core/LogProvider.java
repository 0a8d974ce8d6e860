/*
 * Gives the crash kit one shared Logger. log writes at info level, and error writes at error level
 * with the throwable's stack trace, both through android.util.Log.
 */
package kit.core;

import android.util.Log;

/**
 * The crash kit's logger, on Android's log.
 */
public final class LogProvider {

    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public static final class Logger {

        public void log(String tag, String message) {
            Log.i(tag, message);
        }

        public void error(String tag, String message, Throwable throwable) {
            Log.e(tag, message, throwable);
        }
    }
}

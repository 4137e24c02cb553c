package applog.core;

/**
 * Log calls of the widget and warnings code, handed on to the app's Timber log.
 */
public final class Logger {
    private Logger() {}

    public static void debug(String message, Object... args) {
        p.a.a.a(message, args);
    }

    public static void info(String message, Object... args) {
        p.a.a.e(message, args);
    }

    public static void error(Throwable error, String message, Object... args) {
        p.a.a.d(error, message, args);
    }
}

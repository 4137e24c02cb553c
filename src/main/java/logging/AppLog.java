package logging;

/**
 * Log calls of the personal weather station code, handed on to the app's Timber log.
 */
public final class AppLog {
    private AppLog() {}

    public static void debug(String message, Object... args) {
        p.a.a.a(message, args);
    }

    public static void info(String message) {
        p.a.a.e(message);
    }

    public static void warn(String message, Object... args) {
        p.a.a.i(message, args);
    }

    public static void error(Throwable error, String message) {
        p.a.a.d(error, message);
    }
}

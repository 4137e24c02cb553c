package debug.log;

/**
 * One-line debug log, handed on to the app's Timber log.
 */
public final class Logger {
    private Logger() {}

    public static void log(String message) {
        p.a.a.a(message);
    }
}

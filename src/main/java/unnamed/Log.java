package unnamed;

/** Writes errors and warnings to the console. */
public final class Log {
    private Log() {
    }

    /**
     * Only t.toString() is printed, never the stack trace.
     */
    public static void error(String tag, Throwable t) {
        System.err.println("ERROR " + tag + ": " + t);
    }

    public static void warn(String tag, Throwable t) {
        System.err.println("WARN " + tag + ": " + t);
    }
}

package unnamed;

/**
 * The debug timing settings: whether timing is on, how many timings are kept and the frames-per-tick rate
 * (app properties MaxTimings and TimeFPT).
 */
public final class Timing {
    private static boolean enabled;
    /**
     * These defaults hold until a setter is called; the setters store any value as given, with no
     * range check.
     */
    private static int maxTimings = 1;
    private static int timeFpt = 10;

    private Timing() {}

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setMaxTimings(int max) {
        maxTimings = max;
    }

    public static void setTimeFpt(int fpt) {
        timeFpt = fpt;
    }
}

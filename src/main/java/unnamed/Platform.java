package unnamed;

public final class Platform {
    /**
     * -1 until first asked, then 1 or 0, so the property is read only once.
     */
    private static int darkMode = -1;

    private Platform() {}

    // BlackBerry devices show the focused row in the dark highlight with light text.
    public static synchronized boolean isDarkMode() {
        if (darkMode == -1) {
            String platform = System.getProperty("microedition.platform");
            darkMode = platform != null && platform.startsWith("RIM") ? 1 : 0;
        }
        return darkMode == 1;
    }
}

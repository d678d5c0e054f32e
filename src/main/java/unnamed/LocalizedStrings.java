package unnamed;

/**
 * The app's string tables, which HttpResource loads: the remote table ("strings_remote.dat") and the
 * table in the jar ("/strings.dat", the error and start-up texts). The code also names it
 * Translations and StringTable.
 */
public class LocalizedStrings {

    public static String getString(int id) {
        return HttpResource.getLegacyString(id);
    }

    /**
     * Error texts go through HttpResource.getString; other texts go through getLegacyString.
     */
    public static String getErrorString(int id) {
        return HttpResource.getString(id);
    }
}

package unnamed;

/** The string tables under the name that part of the controller uses for them. */
public final class StringTable extends LocalizedStrings {

    /**
     * A short name for the inherited getString lookup by id.
     */
    public static String get(int id) {
        return getString(id);
    }
}

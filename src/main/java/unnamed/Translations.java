package unnamed;

/** The string tables under the name that part of the controller uses for them. */
public final class Translations extends LocalizedStrings {

    /**
     * The lookup goes through HttpResource, not the tables this class inherits.
     */
    public static String getStartupString(int id) {
        return HttpResource.getString(id);
    }
}

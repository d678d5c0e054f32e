package unnamed;

/** Interface for item supporting refresh operation. */
public interface Refreshable {
    /** Performs refresh operation. */
    public void refresh();
}

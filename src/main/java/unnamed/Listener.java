package unnamed;

/**
 * Receives the commands that widgets, forms and command hosts fire.
 */
public interface Listener {
    /**
     * @param command the command fired
     * @param source the object that fired it, or null
     */
    void onCommand(TextStyle command, Object source);
}

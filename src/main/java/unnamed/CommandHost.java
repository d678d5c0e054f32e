package unnamed;

/**
 * The host of the soft-key commands: it shows the command set written through {@link Renderer},
 * keeps a stack of command sets for modal screens, and sends the chosen command to its listener.
 */
public interface CommandHost extends Renderer {
    /**
     * Saves the current command set and starts an empty one.
     */
    void pushScreen();

    /**
     * Restores the command set saved by the last {@link #pushScreen()}.
     */
    void popScreen();

    /**
     * Returns where the command shows: a location code, 18 when it goes in the menu.
     */
    int getSoftkeyLocation(TextStyle command);

    /**
     * Returns the listener that the chosen command is sent to, as given to setListener.
     */
    Listener getListener();

    void setListener(Listener listener);
}

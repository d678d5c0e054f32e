package unnamed;

/**
 * Passes each command on to a listener while holding a lock (the display lock), so that
 * commands fired from other threads reach the listener one at a time.
 */
public final class ListenerWrapper implements Listener {
    private final Listener listener;
    private final Object lock;

    public ListenerWrapper(Listener listener, Object lock) {
        this.listener = listener;
        this.lock = lock;
    }

    /**
     * The lock is held for the listener's whole call. A thread that already holds it re-enters it.
     */
    public void onCommand(TextStyle command, Object source) {
        synchronized (lock) {
            listener.onCommand(command, source);
        }
    }
}

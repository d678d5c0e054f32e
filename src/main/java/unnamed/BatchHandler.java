package unnamed;

/** Receives the events that an {@link EventBatcher} has gathered. */
public interface BatchHandler {
    /**
     * Gets the gathered events together as one array.
     */
    void handleEvents(Object[] batch);
}

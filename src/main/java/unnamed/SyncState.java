package unnamed;

/**
 * The main view's state that the MIDlet makes for the controller; a plain MIDP phone adds nothing to it.
 */
public class SyncState {
}

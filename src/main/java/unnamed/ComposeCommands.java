package unnamed;

/**
 * The compose commands that ask for a confirmation.
 */
public interface ComposeCommands {
	TextStyle SEND                = MenuCommands2.SEND;
	TextStyle DISCARD             = MenuCommands2.DISCARD;
}

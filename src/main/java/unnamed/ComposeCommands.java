package unnamed;

/**
 * The compose commands that ask for a confirmation.
 */
public interface ComposeCommands {
	/**
	 * Same objects as the compose form commands, so identity comparisons with those match.
	 */
	TextStyle SEND                = ComposeFormCommands.SEND;
	TextStyle DISCARD             = ComposeFormCommands.DISCARD;
}

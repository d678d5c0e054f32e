package unnamed;

/**
 * The commands of the conversation list menu.
 */
public interface ListCommands {
	TextStyle SELECT              = Command2.OPEN;
	TextStyle REFRESH             = Command2.REFRESH;
	TextStyle BACK_TO_INBOX       = Command2.GO_TO_INBOX;
}

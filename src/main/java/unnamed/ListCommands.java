package unnamed;

/**
 * The commands of the conversation list menu.
 */
public interface ListCommands {
	/**
	 * These are ConversationListCommands' objects, so either name fires the same command.
	 */
	TextStyle SELECT              = ConversationListCommands.OPEN;
	TextStyle REFRESH             = ConversationListCommands.REFRESH;
	TextStyle BACK_TO_INBOX       = ConversationListCommands.GO_TO_INBOX;
}

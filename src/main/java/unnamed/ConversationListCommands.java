/*
 * Creates the conversation list's commands as item-type TextStyle objects labelled by
 * MailController getters, plus aliases that reuse those same objects, so a command matches by
 * identity under any of its names.
 */
package unnamed;

/**
 * The commands of the conversation list.
 */
public interface ConversationListCommands extends BaseCommands {
	TextStyle OPEN                = TextStyle.create(MailController.getSelectMenuLabel(), TextStyle.itemType, 0);
	TextStyle REFRESH             = TextStyle.create(MailController.getRefreshLabel(), TextStyle.itemType, 0);
	TextStyle PAGE_UP             = TextStyle.create(MailController.getFirstConversationLabel(), TextStyle.itemType, 0);
	TextStyle PAGE_DOWN           = TextStyle.create(MailController.getLastConversationLabel(), TextStyle.itemType, 0);
	TextStyle MARK_CONVERSATION   = TextStyle.create(MailController.getSelectLabel(), TextStyle.itemType, 0);
	TextStyle UNMARK_CONVERSATION = TextStyle.create(MailController.getDeselectLabel(), TextStyle.itemType, 0);
	/**
	 * LOAD_MORE is created with a null label, and END_REACHED below is this same object.
	 */
	TextStyle LOAD_MORE           = TextStyle.create(null, TextStyle.itemType, 0);
	TextStyle DEFAULT_COMMAND     = OPEN;
	TextStyle OPEN_CONVERSATION   = OPEN;
	TextStyle END_REACHED         = LOAD_MORE;
	TextStyle GO_TO_INBOX         = Labels.GO_INBOX;
}

/*
 * Creates each controller command once as a TextStyle whose label comes from a MailController
 * getter and whose type (item, ok, cancel or exit) is chosen per entry. The getters are called
 * once, when the interface is first initialised. Many constants are aliases assigned an existing
 * object rather than a new one, so code comparing commands by identity treats an alias and its
 * target as one command. The arrays reuse these objects: SHOW_ITEMS lists the go-to views and
 * ALL_COMMANDS the shortcut slots.
 */
package unnamed;

/**
 * The commands of the controller: menus, shortcut keys and confirmations.
 */
public interface Labels {
	// Go to
	TextStyle GO_INBOX            = TextStyle.create(MailController.getInboxLabel(), TextStyle.itemType, 0);
	TextStyle GO_STARRED          = TextStyle.create(MailController.getStarredLabel(), TextStyle.itemType, 0);
	TextStyle GO_CHATS            = TextStyle.create(MailController.getChatsLabel(), TextStyle.itemType, 0);
	TextStyle GO_SENT             = TextStyle.create(MailController.getSentMailLabel(), TextStyle.itemType, 0);
	/**
	 * SHOW_FIRST_PANE takes the outbox label and SHOW_SECOND_PANE the mobile drafts label;
	 * GO_OUTBOX, SHOW_OUTBOX, GO_DRAFTS and SHOW_DRAFTS below alias these two objects.
	 */
	TextStyle SHOW_FIRST_PANE     = TextStyle.create(MailController.getOutboxLabel(), TextStyle.itemType, 0);
	TextStyle SHOW_SECOND_PANE    = TextStyle.create(MailController.getMobileDraftsLabel(), TextStyle.itemType, 0);
	TextStyle GO_ALL_MAIL         = TextStyle.create(MailController.getAllMailLabel(), TextStyle.itemType, 0);
	TextStyle GO_SPAM             = TextStyle.create(MailController.getSpamLabel(), TextStyle.itemType, 0);
	TextStyle GO_TRASH            = TextStyle.create(MailController.getTrashLabel(), TextStyle.itemType, 0);
	TextStyle GO_CONTACTS         = TextStyle.create(MailController.getContactsLabel(), TextStyle.itemType, 0);
	TextStyle GO_LABEL            = TextStyle.create(MailController.getLabelsLabel(), TextStyle.itemType, 0);
	/**
	 * From here the go-to aliases create nothing new, e.g. GOTO_DRAFTS is GO_DRAFTS, which is
	 * SHOW_SECOND_PANE.
	 */
	TextStyle GO_OUTBOX           = SHOW_FIRST_PANE;
	TextStyle GO_DRAFTS           = SHOW_SECOND_PANE;
	TextStyle GOTO_CHATS          = GO_CHATS;
	TextStyle GOTO_DRAFTS         = GO_DRAFTS;
	TextStyle SHOW_STARRED        = GO_STARRED;
	TextStyle SHOW_SENT           = GO_SENT;
	TextStyle SHOW_ALL_MAIL       = GO_ALL_MAIL;
	TextStyle SHOW_SPAM           = GO_SPAM;
	TextStyle SHOW_TRASH          = GO_TRASH;
	TextStyle SHOW_OUTBOX         = SHOW_FIRST_PANE;
	TextStyle SHOW_DRAFTS         = SHOW_SECOND_PANE;
	/**
	 * FETCH_DETAILS is the contacts command object itself, so identity cannot tell it from
	 * GO_CONTACTS.
	 */
	TextStyle FETCH_DETAILS       = GO_CONTACTS;
	TextStyle INBOX_ITEM          = GO_INBOX;

	// The views a user can show in the menu, in the order of MailController.MAIL_SHOW_KEYS
	TextStyle[] SHOW_ITEMS        = { GO_INBOX, GO_STARRED, GO_CHATS, GO_SENT, SHOW_FIRST_PANE, SHOW_SECOND_PANE,
	                                  GO_ALL_MAIL, GO_SPAM, GO_TRASH, GO_CONTACTS };
	/**
	 * ITEMS and OPTIONAL_COMMANDS are the SHOW_ITEMS array itself, not copies, so a write through
	 * any of the three names shows in all; the array has ten slots and leaves out GO_LABEL.
	 */
	TextStyle[] ITEMS             = SHOW_ITEMS;
	TextStyle[] OPTIONAL_COMMANDS = SHOW_ITEMS;

	// Conversation actions
	TextStyle ARCHIVE             = TextStyle.create(MailController.getArchiveLabel(), TextStyle.itemType, 0);
	TextStyle MOVE_TO_INBOX       = TextStyle.create(MailController.getMoveToInboxLabel(), TextStyle.itemType, 0);
	TextStyle REPORT_SPAM         = TextStyle.create(MailController.getReportSpamLabel(), TextStyle.itemType, 0);
	TextStyle NOT_SPAM            = TextStyle.create(MailController.getNotSpamLabel(), TextStyle.itemType, 0);
	/**
	 * The toggle commands are objects apart from their explicit pairs, so an identity test for
	 * STAR does not match TOGGLE_STAR.
	 */
	TextStyle TOGGLE_SPAM         = TextStyle.create(MailController.getToggleSpamLabel(), TextStyle.itemType, 0);
	TextStyle STAR                = TextStyle.create(MailController.getAddStarLabel(), TextStyle.itemType, 0);
	TextStyle UNSTAR              = TextStyle.create(MailController.getRemoveStarLabel(), TextStyle.itemType, 0);
	TextStyle TOGGLE_STAR         = TextStyle.create(MailController.getToggleStarLabel(), TextStyle.itemType, 0);
	TextStyle MARK_READ           = TextStyle.create(MailController.getMarkReadLabel(), TextStyle.itemType, 0);
	TextStyle MARK_UNREAD         = TextStyle.create(MailController.getMarkUnreadLabel(), TextStyle.itemType, 0);
	TextStyle TOGGLE_READ         = TextStyle.create(MailController.getToggleReadLabel(), TextStyle.itemType, 0);
	TextStyle MUTE                = TextStyle.create(MailController.getMuteConversationLabel(), TextStyle.itemType, 0);
	TextStyle UNMUTE              = TextStyle.create(MailController.getUnmuteLabel(), TextStyle.itemType, 0);
	TextStyle DELETE              = TextStyle.create(MailController.getDeleteLabel(), TextStyle.itemType, 0);
	/**
	 * MOVE_TO_TRASH takes the delete-item label and DELETE_FOREVER its own; neither is the DELETE
	 * object, so the three delete commands are distinct by identity.
	 */
	TextStyle MOVE_TO_TRASH       = TextStyle.create(MailController.getDeleteItemLabel(), TextStyle.itemType, 0);
	TextStyle DELETE_FOREVER      = TextStyle.create(MailController.getDeleteForeverLabel(), TextStyle.itemType, 0);
	TextStyle REMOVE_FROM_VIEW    = TextStyle.create(MailController.getRemoveFromViewLabel(), TextStyle.itemType, 0);
	/**
	 * OPEN_SEARCH_PANEL carries the view-details label; MESSAGE_ITEM below is this same object.
	 */
	TextStyle OPEN_SEARCH_PANEL   = TextStyle.create(MailController.getViewDetailsLabel(), TextStyle.itemType, 0);
	TextStyle MORE_ACTIONS        = TextStyle.create(MailController.getMoreActionsLabel(), TextStyle.itemType, 0);
	TextStyle UNDO                = TextStyle.create(MailController.getUndoLabel(), TextStyle.itemType, 0);
	/**
	 * DEFAULT_ACTION carries the open label and is aliased as SPECIAL_COMMAND.
	 */
	TextStyle DEFAULT_ACTION      = TextStyle.create(MailController.getOpenLabel(), TextStyle.itemType, 0);
	/**
	 * REMOVE_LABEL and DELETE_ITEM are both REMOVE_FROM_VIEW, so they are one command by identity.
	 */
	TextStyle REMOVE_LABEL        = REMOVE_FROM_VIEW;
	TextStyle MOVE_TO_INBOX_ITEM  = MOVE_TO_INBOX;
	TextStyle ARCHIVE_ITEM        = ARCHIVE;
	TextStyle NOT_SPAM_ITEM       = NOT_SPAM;
	TextStyle STAR_ITEM           = STAR;
	TextStyle UNSTAR_ITEM         = UNSTAR;
	TextStyle MARK_READ_ITEM      = MARK_READ;
	TextStyle MARK_UNREAD_ITEM    = MARK_UNREAD;
	TextStyle MESSAGE_ITEM        = OPEN_SEARCH_PANEL;
	TextStyle DELETE_ITEM         = REMOVE_FROM_VIEW;
	TextStyle SPECIAL_COMMAND     = DEFAULT_ACTION;
	TextStyle MUTE_ACTION         = MUTE;
	TextStyle ARCHIVE_ACTION      = ARCHIVE;

	// Moving through the list
	TextStyle NEWER               = TextStyle.create(MailController.getNewerConversationLabel(), TextStyle.itemType, 0);
	TextStyle OLDER               = TextStyle.create(MailController.getOlderConversationLabel(), TextStyle.itemType, 0);
	/**
	 * PREVIOUS and NEXT alias NEWER and OLDER; the page commands are the conversation list's own
	 * PAGE_UP and PAGE_DOWN objects, labelled for the first and last conversation.
	 */
	TextStyle PREVIOUS            = NEWER;
	TextStyle NEXT                = OLDER;
	TextStyle PREVIOUS_PAGE       = ConversationListCommands.PAGE_UP;
	TextStyle NEXT_PAGE           = ConversationListCommands.PAGE_DOWN;

	// Main menu
	TextStyle COMPOSE             = TextStyle.create(MailController.getComposeMailLabel(), TextStyle.itemType, 0);
	TextStyle SHOW_SEARCH         = TextStyle.create(MailController.getSearchLabel(), TextStyle.itemType, 0);
	/**
	 * SEARCH is not created here but taken from SearchCommands.searchCommand, so it matches that
	 * command by identity.
	 */
	TextStyle SEARCH              = SearchCommands.searchCommand;
	TextStyle NOTE_TO_SELF        = TextStyle.create(MailController.getNoteToSelfLabel(), TextStyle.itemType, 0);
	TextStyle SYNC_NOW            = TextStyle.create(MailController.getSyncNowLabel(), TextStyle.itemType, 0);
	TextStyle SHOW_LABELS         = TextStyle.create(MailController.getLabelsMenuLabel(), TextStyle.itemType, 0);
	TextStyle MORE_LABELS         = TextStyle.create(MailController.getMoreLabelsLabel(), TextStyle.itemType, 0);
	TextStyle MORE_VIEWS          = TextStyle.create(MailController.getMoreViewsLabel(), TextStyle.itemType, 0);
	/**
	 * PREFERENCES, DISPLAY_PREFERENCES and ADVANCED_PREFERENCES create nothing; they are the
	 * more-views, more-labels and labels-menu objects, so choosing one is by identity choosing its
	 * target.
	 */
	TextStyle PREFERENCES         = MORE_VIEWS;
	TextStyle DISPLAY_PREFERENCES = MORE_LABELS;
	TextStyle ADVANCED_PREFERENCES = SHOW_LABELS;
	TextStyle SETTINGS            = TextStyle.create(MailController.getSettingsLabel(), TextStyle.itemType, 0);
	TextStyle ACCOUNT_SETTINGS    = SETTINGS;
	TextStyle ACCOUNTS            = TextStyle.create(MailController.getAccountsLabel(), TextStyle.itemType, 0);
	TextStyle ADD_ACCOUNT         = TextStyle.create(MailController.getAddAccountLabel(), TextStyle.itemType, 0);
	/**
	 * MANAGE_ACCOUNTS is ACCOUNTS, and below REMOVE_ACCOUNT is SIGN_OUT, which is also
	 * SIGN_OUT_COMMAND.
	 */
	TextStyle MANAGE_ACCOUNTS     = ACCOUNTS;
	TextStyle NEXT_ACCOUNT        = TextStyle.create(MailController.getNextAccountLabel(), TextStyle.itemType, 0);
	TextStyle PREVIOUS_ACCOUNT    = TextStyle.create(MailController.getPreviousAccountLabel(), TextStyle.itemType, 0);
	TextStyle SIGN_OUT            = TextStyle.create(MailController.getSignOutLabel(), TextStyle.itemType, 0);
	TextStyle REMOVE_ACCOUNT      = SIGN_OUT;
	TextStyle UPGRADE             = TextStyle.create(MailController.getLatestVersionLabel(), TextStyle.itemType, 0);
	TextStyle UPGRADE_NOW         = TextStyle.create(MailController.getUpdateLabel(), TextStyle.itemType, 0);
	TextStyle SEND_FEEDBACK       = TextStyle.create(MailController.getSendFeedbackLabel(), TextStyle.itemType, 0);
	TextStyle HELP                = TextStyle.create(MailController.getHelpLabel(), TextStyle.itemType, 0);
	/**
	 * ABOUT and HELP_ITEM are the HELP object.
	 */
	TextStyle ABOUT               = HELP;
	TextStyle MINIMIZE            = TextStyle.create(MailController.getHideLabel(), TextStyle.itemType, 0);
	TextStyle HELP_ITEM           = HELP;
	TextStyle MINIMIZE_ITEM       = MINIMIZE;
	/**
	 * EXIT is the only command here created with exitType; CLOSE and EXIT_COMMAND are this same
	 * object.
	 */
	TextStyle EXIT                = TextStyle.create(MailController.getExitLabel(), TextStyle.exitType, 0);
	TextStyle CLOSE               = EXIT;

	// Dialogs and text boxes
	TextStyle OK                  = TextStyle.create(MailController.getOkLabel(), TextStyle.okType, 0);
	TextStyle CANCEL              = TextStyle.create(MailController.getCancelLabel(), TextStyle.cancelType, 0);
	/**
	 * DISMISS and ACKNOWLEDGE_NOTICE repeat OK's label and type but are created separately, so an
	 * identity test tells them apart from OK though they look the same.
	 */
	TextStyle DISMISS             = TextStyle.create(MailController.getOkLabel(), TextStyle.okType, 0);
	TextStyle NOT_NOW             = TextStyle.create(MailController.getNotNowLabel(), TextStyle.cancelType, 0);
	TextStyle ACKNOWLEDGE_NOTICE  = TextStyle.create(MailController.getOkLabel(), TextStyle.okType, 0);
	TextStyle MAIL_BY_GOOGLE_NOTICE = ACKNOWLEDGE_NOTICE;
	/**
	 * OK_COMMAND and CANCEL_COMMAND are OK and CANCEL, and FieldEvents reuses them for the field
	 * editor.
	 */
	TextStyle OK_COMMAND          = OK;
	TextStyle CANCEL_COMMAND      = CANCEL;

	// Confirmations: each command with its own pair of answers
	TextStyle DELETE_COMMAND      = DELETE;
	/**
	 * Each confirmation gets its own new yes and no objects though the labels repeat, so an answer
	 * identifies its question, e.g. ARCHIVE_YES is never DELETE_YES by reference.
	 */
	TextStyle DELETE_YES          = TextStyle.create(MailController.getYesLabel(), TextStyle.okType, 0);
	TextStyle DELETE_NO           = TextStyle.create(MailController.getNoLabel(), TextStyle.cancelType, 0);
	/**
	 * The delete confirmations cover three distinct commands: DELETE_COMMAND is DELETE,
	 * DELETE_LIST_COMMAND is MOVE_TO_TRASH and DELETE_THREAD_COMMAND is DELETE_FOREVER.
	 */
	TextStyle DELETE_LIST_COMMAND = MOVE_TO_TRASH;
	TextStyle DELETE_LIST_YES     = TextStyle.create(MailController.getYesLabel(), TextStyle.okType, 0);
	TextStyle DELETE_LIST_NO      = TextStyle.create(MailController.getNoLabel(), TextStyle.cancelType, 0);
	TextStyle DELETE_THREAD_COMMAND = DELETE_FOREVER;
	TextStyle DELETE_THREAD_YES   = TextStyle.create(MailController.getYesLabel(), TextStyle.okType, 0);
	TextStyle DELETE_THREAD_NO    = TextStyle.create(MailController.getNoLabel(), TextStyle.cancelType, 0);
	TextStyle MUTE_COMMAND        = MUTE;
	TextStyle MUTE_YES            = TextStyle.create(MailController.getYesLabel(), TextStyle.okType, 0);
	TextStyle MUTE_NO             = TextStyle.create(MailController.getNoLabel(), TextStyle.cancelType, 0);
	TextStyle ARCHIVE_COMMAND     = ARCHIVE;
	TextStyle ARCHIVE_YES         = TextStyle.create(MailController.getYesLabel(), TextStyle.okType, 0);
	TextStyle ARCHIVE_NO          = TextStyle.create(MailController.getNoLabel(), TextStyle.cancelType, 0);
	TextStyle SPAM_COMMAND        = REPORT_SPAM;
	TextStyle SPAM_YES            = TextStyle.create(MailController.getYesLabel(), TextStyle.okType, 0);
	TextStyle SPAM_NO             = TextStyle.create(MailController.getNoLabel(), TextStyle.cancelType, 0);
	/**
	 * EMPTY_TRASH_COMMAND and EMPTY_SPAM_COMMAND are new item commands, not aliases of anything
	 * above.
	 */
	TextStyle EMPTY_TRASH_COMMAND = TextStyle.create(MailController.getEmptyTrashLabel(), TextStyle.itemType, 0);
	TextStyle EMPTY_TRASH_YES     = TextStyle.create(MailController.getYesLabel(), TextStyle.okType, 0);
	TextStyle EMPTY_TRASH_NO      = TextStyle.create(MailController.getNoLabel(), TextStyle.cancelType, 0);
	TextStyle EMPTY_SPAM_COMMAND  = TextStyle.create(MailController.getEmptySpamLabel(), TextStyle.itemType, 0);
	TextStyle EMPTY_SPAM_YES      = TextStyle.create(MailController.getYesLabel(), TextStyle.okType, 0);
	TextStyle EMPTY_SPAM_NO       = TextStyle.create(MailController.getNoLabel(), TextStyle.cancelType, 0);
	/**
	 * The discard, no-recipients and pin-tip answers have no command constant in this interface;
	 * the pin-tip pair uses the ok and cancel labels instead of yes and no.
	 */
	TextStyle DISCARD_YES         = TextStyle.create(MailController.getYesLabel(), TextStyle.okType, 0);
	TextStyle DISCARD_NO          = TextStyle.create(MailController.getNoLabel(), TextStyle.cancelType, 0);
	TextStyle NO_RECIPIENTS_OK    = TextStyle.create(MailController.getOkLabel(), TextStyle.okType, 0);
	TextStyle PIN_TIP_YES         = TextStyle.create(MailController.getOkLabel(), TextStyle.okType, 0);
	TextStyle PIN_TIP_NO          = TextStyle.create(MailController.getCancelLabel(), TextStyle.cancelType, 0);
	TextStyle SIGN_OUT_COMMAND    = SIGN_OUT;
	TextStyle SIGN_OUT_YES        = TextStyle.create(MailController.getYesLabel(), TextStyle.okType, 0);
	TextStyle SIGN_OUT_NO         = TextStyle.create(MailController.getNoLabel(), TextStyle.cancelType, 0);
	TextStyle EXIT_COMMAND        = EXIT;
	TextStyle EXIT_YES            = TextStyle.create(MailController.getYesLabel(), TextStyle.okType, 0);
	TextStyle EXIT_NO             = TextStyle.create(MailController.getNoLabel(), TextStyle.cancelType, 0);

	// The commands that shortcut keys can reach, one slot per key of a key map
	TextStyle[] ALL_COMMANDS      = {
		GO_INBOX, HELP, SHOW_SEARCH, COMPOSE, NEWER, OLDER, MARK_READ, MARK_UNREAD, TOGGLE_READ, DELETE,
		null, null, MOVE_TO_TRASH, DELETE_FOREVER, STAR, UNSTAR, TOGGLE_STAR, REMOVE_LABEL, ARCHIVE, MUTE,
		REPORT_SPAM, UNDO, MORE_ACTIONS, NEXT_PAGE, PREVIOUS_PAGE, ConversationListCommands.OPEN_CONVERSATION,
		ConversationListCommands.MARK_CONVERSATION, ConversationListCommands.UNMARK_CONVERSATION, StyleConstants.NEXT_MESSAGE,
		StyleConstants.PREVIOUS_MESSAGE, StyleConstants.OPEN_MESSAGE, StyleConstants.REPLY, StyleConstants.REPLY_ALL,
		null, StyleConstants.FORWARD, null, null, null, StyleConstants.BACK_TO_LIST, null
	};
	// the option menu's own soft keys
	TextStyle MENU                = TextStyle.create(MailController.getMenuLabel(), TextStyle.okType, 0);
	/**
	 * MENU_SELECT and MENU_CANCEL reuse the select and cancel labels as new okType and cancelType
	 * objects, apart from MARK_CONVERSATION and CANCEL.
	 */
	TextStyle MENU_SELECT         = TextStyle.create(MailController.getSelectLabel(), TextStyle.okType, 0);
	TextStyle MENU_CANCEL         = TextStyle.create(MailController.getCancelLabel(), TextStyle.cancelType, 0);
	/**
	 * SCREENS, SHORTCUT_COMMANDS and THEME_COLORS are the ALL_COMMANDS array itself, not copies,
	 * so a write through any name changes all. Its 40 slots hold 33 commands and seven nulls, e.g.
	 * slot 0 is GO_INBOX while slots 10 and 11 are empty, so a slot read can yield null.
	 */
	TextStyle[] SCREENS           = ALL_COMMANDS;
	TextStyle[] SHORTCUT_COMMANDS = ALL_COMMANDS;
	TextStyle[] THEME_COLORS      = ALL_COMMANDS;
}

/*
 * Shared command and label constants, built once when the interface is first used, with their text
 * taken from MailController's label methods. Several names point to the same TextStyle instance,
 * so a check by identity against either name matches the same command.
 */
package unnamed;

public interface SettingKeys extends BaseCommands {
	TextStyle backCommand         = TextStyle.create(MailController.getBackLabel(), TextStyle.backType, 0);
	TextStyle viewInfoCommand     = TextStyle.create(MailController.getViewInfoLabel(), TextStyle.itemType, 0);
	TextStyle refreshCommand      = TextStyle.create(MailController.getRefreshLabel(), TextStyle.itemType, 0);
	String	  contactsLabel       = MailController.getContactsLabel();
	/**
	 * Both titles are built by passing an empty string to MailController's format methods, and the
	 * matching commands below reuse these strings.
	 */
	String 	  allContactsTitle    = MailController.formatContactCount("");
	String 	  mostContactedTitle  = MailController.formatContactTotal("");
	TextStyle getLinkCommand      = TextStyle.create(MailController.getGetLinkLabel(), TextStyle.itemType, 0);
	TextStyle allContactsCommand  = TextStyle.create(allContactsTitle, TextStyle.itemType, 0);
	TextStyle mostContactedCommand = TextStyle.create(mostContactedTitle, TextStyle.itemType, 0);
	TextStyle okCommand           = TextStyle.create(MailController.getOkLabel(), TextStyle.okType, 0);
	TextStyle cancelCommand       = TextStyle.create(MailController.getCancelLabel(), TextStyle.cancelType, 0);
	String    searchPrompt        = MailController.getSearchPrompt();
	String    searchAllContactsLabel = MailController.getSearchAllContactsLabel();
	Object defaultValue 	= FolderIds.DEFAULT;
	/**
	 * BACK, VIEW_INFO, and the other upper-case names below hold the very objects created above,
	 * not copies.
	 */
	TextStyle BACK                = backCommand;
	TextStyle VIEW_INFO           = viewInfoCommand;
	TextStyle SHOW_ALL_CONTACTS   = allContactsCommand;
	TextStyle SHOW_MOST_CONTACTED = mostContactedCommand;
	/**
	 * VIEW_STARRED is the same instance as refreshCommand and REFRESH, so any code comparing a
	 * command to one of them matches all three.
	 */
	TextStyle VIEW_STARRED        = refreshCommand;
	TextStyle FIND_RELATED        = getLinkCommand;
	// the contact list opens on All Contacts
	Object    DETAILS_MODE        = ViewMode.ALL_CONTACTS_MODE;
	TextStyle MENU_FIND_RELATED   = getLinkCommand;
	TextStyle MENU_VIEW_INFO      = viewInfoCommand;
	TextStyle REFRESH             = refreshCommand;
	/**
	 * MENU_PICK reuses the OK command instance.
	 */
	TextStyle MENU_PICK           = okCommand;
	TextStyle MENU_ALL_CONTACTS   = allContactsCommand;
	TextStyle MENU_MOST_CONTACTED = mostContactedCommand;
}

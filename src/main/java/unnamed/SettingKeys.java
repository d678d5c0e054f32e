package unnamed;

public interface SettingKeys extends BaseCommands {
	TextStyle backCommand         = TextStyle.create(MailController.getBackLabel(), TextStyle.backType, 0);
	TextStyle viewInfoCommand     = TextStyle.create(MailController.getViewInfoLabel(), TextStyle.itemType, 0);
	TextStyle refreshCommand      = TextStyle.create(MailController.getRefreshLabel(), TextStyle.itemType, 0);
	String	  contactsLabel       = MailController.getContactsLabel();
	String 	  contactCountLabel   = MailController.formatContactCount("");
	String 	  contactTotalLabel   = MailController.formatContactTotal("");
	TextStyle getLinkCommand      = TextStyle.create(MailController.getGetLinkLabel(), TextStyle.itemType, 0);
	TextStyle contactCountCommand = TextStyle.create(contactCountLabel, TextStyle.itemType, 0);
	TextStyle contactTotalCommand = TextStyle.create(contactTotalLabel, TextStyle.itemType, 0);
	TextStyle okCommand           = TextStyle.create(MailController.getOkLabel(), TextStyle.okType, 0);
	TextStyle cancelCommand       = TextStyle.create(MailController.getCancelLabel(), TextStyle.cancelType, 0);
	String    searchPrompt        = MailController.getSearchPrompt();
	String    searchAllContactsLabel = MailController.getSearchAllContactsLabel();
	Object defaultValue 	= FolderIds.DEFAULT;
	TextStyle BACK                = backCommand;
	TextStyle PREVIEW_ATTACHMENT  = viewInfoCommand;
	TextStyle OPEN_DRAFTS         = contactCountCommand;
	TextStyle OPEN_STARRED        = contactTotalCommand;
	TextStyle VIEW_STARRED        = refreshCommand;
	TextStyle FIND_RELATED        = getLinkCommand;
	// the contact list opens on All Contacts
	Object    DETAILS_MODE        = ViewMode.IOTA_MODE;
	TextStyle keyAlpha            = getLinkCommand;
	TextStyle keyBeta             = viewInfoCommand;
	TextStyle keyGamma            = refreshCommand;
	TextStyle keyEta              = okCommand;
	TextStyle keyIota             = contactCountCommand;
	TextStyle keyTheta            = contactTotalCommand;
}

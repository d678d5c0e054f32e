/*
 * Each constant is made once from a label and a type: the back type for BACK, the item type for
 * the rest.
 */
package unnamed;

/**
 * The commands of the contact details screen.
 */
public interface ActionContext {
	TextStyle BACK                = TextStyle.create(MailController.getBackLabel(), TextStyle.backType, 0);
	TextStyle SHOW_RECENT         = TextStyle.create(MailController.getShowRecentLabel(), TextStyle.itemType, 0);
	/**
	 * OPEN and OPEN_LINK take the same label text.
	 */
	TextStyle OPEN                = TextStyle.create(MailController.getGetLinkLabel(), TextStyle.itemType, 0);
	TextStyle OPEN_LINK           = TextStyle.create(MailController.getGetLinkLabel(), TextStyle.itemType, 0);
}

/*
 * Declares the texts and commands of the view picker, and what a picker supplies: its window, its
 * items and the most items it allows. The constants are made once, when the interface is
 * initialized, from the labels the controller returns at that moment.
 */
package unnamed;

import java.util.Vector;

/**
 * The commands and texts of the screen that picks the views and labels of the menu.
 */
public interface SelectionModel extends BaseCommands {
	String    HEADER_TEXT         = MailController.getCustomizeMenuMessage();
	String    FRAME_TITLE         = MailController.getMoreViewsLabel2();
	TextStyle BACK_COMMAND        = TextStyle.create(MailController.getBackLabel(), TextStyle.backType, 0);
	/**
	 * Check and uncheck share the item type and differ only in their label.
	 */
	TextStyle CHECK_COMMAND       = TextStyle.create(MailController.getSelectLabel(), TextStyle.itemType, 0);
	TextStyle UNCHECK_COMMAND     = TextStyle.create(MailController.getDeselectLabel(), TextStyle.itemType, 0);
	TextStyle DONE_COMMAND        = TextStyle.create(MailController.getDoneLabel(), TextStyle.okType, 0);
	TextStyle CANCEL_COMMAND      = TextStyle.create(MailController.getCancelLabel(), TextStyle.cancelType, 0);

	Object getModel();

	Vector getItems();

	int getMaxItems();
}

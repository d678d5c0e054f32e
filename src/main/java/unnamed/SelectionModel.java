package unnamed;

import java.util.Vector;

/**
 * The commands and texts of the screen that picks the views and labels of the menu.
 */
public interface SelectionModel extends BaseCommands {
	String    HEADER_TEXT         = MailController.getCustomizeMenuMessage();
	String    FRAME_TITLE         = MailController.getMoreViewsLabel2();
	TextStyle DEFAULT_COMMAND     = TextStyle.create(MailController.getBackLabel(), TextStyle.styleSmall, 0);
	TextStyle CHECK_COMMAND       = TextStyle.create(MailController.getSelectLabel(), TextStyle.styleItalic, 0);
	TextStyle UNCHECK_COMMAND     = TextStyle.create(MailController.getDeselectLabel(), TextStyle.styleItalic, 0);
	TextStyle DONE_COMMAND        = TextStyle.create(MailController.getDoneLabel(), TextStyle.styleLarge, 0);
	TextStyle BACK_COMMAND        = TextStyle.create(MailController.getCancelLabel(), TextStyle.styleMedium, 0);

	Object getModel();

	Vector getItems();

	int getMaxItems();
}

package unnamed;

/**
 * Shared styles.
 */
public interface StyleConstants extends BaseCommands {
	public final static TextStyle titleStyle = TextStyle.create(MailController.getCollapseLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle bodyStyle = TextStyle.create(MailController.getExpandLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle captionStyle = TextStyle.create(MailController.getCollapseExpandMessageLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle linkStyle = TextStyle.create(MailController.getGetLinkLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle headerStyle = TextStyle.create(MailController.getForwardLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle iconStyle = TextStyle.create(MailController.getReplyLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle borderStyle = TextStyle.create(MailController.getReplyAllLabel(), 
		TextStyle.itemType, 0);

	public final static TextStyle highlightStyle = TextStyle.create(MailController.getViewAttachmentLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle menuStyle = createMenuStyle();

	public final static TextStyle selectionStyle = TextStyle.create(MailController.getNextMessageLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle cursorStyle = TextStyle.create(MailController.getPreviousMessageLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle footerStyle = TextStyle.create(MailController.getFirstMessageLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle dividerStyle = TextStyle.create(MailController.getLastMessageLabel(),
		TextStyle.itemType, 0);

	/** The commands of the conversation view, as the controller names them. */
	public final static TextStyle BACK = menuStyle;

	public final static TextStyle BACK_TO_LIST = menuStyle;

	public final static TextStyle COLLAPSE = titleStyle;

	public final static TextStyle EXPAND = bodyStyle;

	public final static TextStyle EXPAND_ALL = bodyStyle;

	public final static TextStyle EXPAND_QUOTED = bodyStyle;

	public final static TextStyle OPEN_MESSAGE = captionStyle;

	public final static TextStyle EXPAND_MESSAGE = captionStyle;

	public final static TextStyle COLLAPSE_MESSAGE = captionStyle;

	public final static TextStyle OPEN_LINK = linkStyle;

	public final static TextStyle FORWARD = headerStyle;

	public final static TextStyle REPLY = iconStyle;

	public final static TextStyle REPLY_ALL = borderStyle;

	public final static TextStyle SHOW_RECIPIENTS = highlightStyle;

	public final static TextStyle NEXT_MESSAGE = selectionStyle;

	public final static TextStyle PREVIOUS_MESSAGE = cursorStyle;

	public final static TextStyle FIRST_MESSAGE = footerStyle;

	public final static TextStyle LAST_MESSAGE = dividerStyle;

	/** Constructs the menu style; the first style created here is discarded. */
	static TextStyle createMenuStyle() {
		TextStyle.create(MailController.getViewAttachmentsLabel(), TextStyle.itemType, 0);
		return TextStyle.create(MailController.getBackLabel(), TextStyle.backType, 0);
	}
}

package unnamed;

/**
 * Shared styles.
 */
public interface StyleConstants extends Result {
	public final static Screen titleStyle = Screen.create(MailController.getCollapseLabel(),
		Screen.styleItalic, 0);

	public final static Screen bodyStyle = Screen.create(MailController.getExpandLabel(),
		Screen.styleItalic, 0);

	public final static Screen captionStyle = Screen.create(MailController.getCollapseExpandMessageLabel(),
		Screen.styleItalic, 0);

	public final static Screen linkStyle = Screen.create(MailController.getGetLinkLabel(),
		Screen.styleItalic, 0);

	public final static Screen headerStyle = Screen.create(MailController.getForwardLabel(),
		Screen.styleItalic, 0);

	public final static Screen iconStyle = Screen.create(MailController.getReplyLabel(),
		Screen.styleItalic, 0);

	public final static Screen borderStyle = Screen.create(MailController.getReplyAllLabel(), 
		Screen.styleItalic, 0);

	public final static Screen highlightStyle = Screen.create(MailController.getViewAttachmentLabel(),
		Screen.styleItalic, 0);

	public final static Screen menuStyle = createMenuStyle();

	public final static Screen selectionStyle = Screen.create(MailController.getNextMessageLabel(),
		Screen.styleItalic, 0);

	public final static Screen cursorStyle = Screen.create(MailController.getPreviousMessageLabel(),
		Screen.styleItalic, 0);

	public final static Screen footerStyle = Screen.create(MailController.getFirstMessageLabel(),
		Screen.styleItalic, 0);

	public final static Screen dividerStyle = Screen.create(MailController.getLastMessageLabel(),
		Screen.styleItalic, 0);

	/** Constructs the menu style; the first style created here is discarded. */
	static Screen createMenuStyle() {
		Screen.create(MailController.getViewAttachmentsLabel(), Screen.styleItalic, 0);
		return Screen.create(MailController.getBackLabel(), Screen.styleSmall, 0);
	}
}

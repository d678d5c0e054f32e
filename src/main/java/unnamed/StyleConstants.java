/*
 * Holds the shared command objects of the conversation view, each built once when the interface is
 * first used, from a localized label, a type and 0. The uppercase names are aliases, not new
 * objects: for instance, EXPAND, EXPAND_ALL and EXPAND_QUOTED are the same object. A handler that
 * compares commands by identity therefore cannot tell aliases of one command apart.
 */
package unnamed;

/**
 * The commands of the conversation view.
 */
public interface StyleConstants extends BaseCommands {
	public final static TextStyle collapseCommand = TextStyle.create(MailController.getCollapseLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle expandCommand = TextStyle.create(MailController.getExpandLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle collapseExpandCommand = TextStyle.create(MailController.getCollapseExpandMessageLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle getLinkCommand = TextStyle.create(MailController.getGetLinkLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle forwardCommand = TextStyle.create(MailController.getForwardLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle replyCommand = TextStyle.create(MailController.getReplyLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle replyAllCommand = TextStyle.create(MailController.getReplyAllLabel(), 
		TextStyle.itemType, 0);

	public final static TextStyle viewAttachmentCommand = TextStyle.create(MailController.getViewAttachmentLabel(),
		TextStyle.itemType, 0);

	/**
	 * Interface fields initialize in textual order, so the aliases below that read backCommand see
	 * it already set. An alias placed above its source would get null.
	 */
	public final static TextStyle backCommand = createBackCommand();

	public final static TextStyle nextMessageCommand = TextStyle.create(MailController.getNextMessageLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle previousMessageCommand = TextStyle.create(MailController.getPreviousMessageLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle firstMessageCommand = TextStyle.create(MailController.getFirstMessageLabel(),
		TextStyle.itemType, 0);

	public final static TextStyle lastMessageCommand = TextStyle.create(MailController.getLastMessageLabel(),
		TextStyle.itemType, 0);

	/** The commands of the conversation view, as the controller names them. */
	public final static TextStyle BACK = backCommand;

	/**
	 * BACK and BACK_TO_LIST are the same object.
	 */
	public final static TextStyle BACK_TO_LIST = backCommand;

	public final static TextStyle COLLAPSE = collapseCommand;

	public final static TextStyle EXPAND = expandCommand;

	public final static TextStyle EXPAND_ALL = expandCommand;

	public final static TextStyle EXPAND_QUOTED = expandCommand;

	/**
	 * Opening, expanding and collapsing a message all share one command, which MessageBlock sends
	 * for taps on the header and for key 7.
	 */
	public final static TextStyle OPEN_MESSAGE = collapseExpandCommand;

	public final static TextStyle EXPAND_MESSAGE = collapseExpandCommand;

	public final static TextStyle COLLAPSE_MESSAGE = collapseExpandCommand;

	public final static TextStyle OPEN_LINK = getLinkCommand;

	public final static TextStyle FORWARD = forwardCommand;

	public final static TextStyle REPLY = replyCommand;

	public final static TextStyle REPLY_ALL = replyAllCommand;

	public final static TextStyle VIEW_ATTACHMENT = viewAttachmentCommand;

	public final static TextStyle NEXT_MESSAGE = nextMessageCommand;

	public final static TextStyle PREVIOUS_MESSAGE = previousMessageCommand;

	public final static TextStyle FIRST_MESSAGE = firstMessageCommand;

	public final static TextStyle LAST_MESSAGE = lastMessageCommand;

	/** Constructs the back command; the first command created here is discarded. */
	static TextStyle createBackCommand() {
		TextStyle.create(MailController.getViewAttachmentsLabel(), TextStyle.itemType, 0);
		// Unlike the other commands, this one is created with backType rather than itemType.
		return TextStyle.create(MailController.getBackLabel(), TextStyle.backType, 0);
	}
}

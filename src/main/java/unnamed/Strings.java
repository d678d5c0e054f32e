package unnamed;

/**
 * The composer titles, by the kind of draft (1 reply, 2 reply to all, 3 forward, else a new message).
 */
public interface Strings {
	/**
	 * Read once, when the interface is first initialized; later label changes are not seen here.
	 */
	String REPLY_TITLE     = MailController.getReplyLabel();
	String REPLY_ALL_TITLE = MailController.getReplyAllLabel();
	String FORWARD_TITLE   = MailController.getForwardLabel();
	String COMPOSE_TITLE   = MailController.getComposeMailLabel();
}

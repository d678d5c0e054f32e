package unnamed;

/**
 * The composer titles, by the kind of draft (1 reply, 2 reply to all, 3 forward, else a new message).
 */
public interface Strings {
	String CANCEL_LABEL = MailController.getReplyLabel();
	String CLEAR_LABEL  = MailController.getReplyAllLabel();
	String EDIT_LABEL   = MailController.getForwardLabel();
	String BACK_LABEL   = MailController.getComposeMailLabel();
}

/*
 * Sign-in texts and two commands, each computed once from MailController when the interface is
 * first initialized; the fields are final, so later changes in those getters never reach them.
 */
package unnamed;

/**
 * The texts and commands of the sign-in screen.
 */
public interface LoginResources extends BaseCommands {
	/**
	 * The field title and the label of each pair share one getter.
	 */
	String    USER_FIELD_TITLE    = MailController.getEmailAddressLabel();
	String    PASSWORD_FIELD_TITLE = MailController.getPasswordLabel();
	String    STATUS_FIELD_TITLE  = MailController.getSecurityImageTextLabel();
	String    USER_LABEL          = MailController.getEmailAddressLabel();
	String    PASSWORD_LABEL      = MailController.getPasswordLabel();
	String    MESSAGE_TEXT        = MailController.getSecurityImageInstruction();
	TextStyle SIGN_IN_COMMAND     = TextStyle.create(MailController.getSignInLabel(), TextStyle.okType, 0);
	TextStyle EXIT_COMMAND        = TextStyle.create(MailController.getExitText(), TextStyle.exitType, 0);
}

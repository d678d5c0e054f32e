package unnamed;

/**
 * The titles of the alerts, by kind.
 */
public interface Messages {
	/**
	 * Fixed literals, unlike the other screen texts read from MailController.
	 */
	String INFO_TITLE    = "Information";
	String WARNING_TITLE = "Warning";
	String ERROR_TITLE   = "Error";
}

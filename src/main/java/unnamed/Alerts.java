package unnamed;

/**
 * The command whose checks show an alert before it runs: signing in.
 */
public interface Alerts {
	/**
	 * The same command object as LoginResources.SIGN_IN_COMMAND.
	 */
	TextStyle GENERIC             = LoginResources.SIGN_IN_COMMAND;
}

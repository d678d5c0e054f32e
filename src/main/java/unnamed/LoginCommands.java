package unnamed;

/**
 * The commands of the sign-in screen, as the controller names them.
 */
public interface LoginCommands {
	/**
	 * The same objects as LoginResources', so comparing with == matches either name.
	 */
	TextStyle SIGN_IN             = LoginResources.SIGN_IN_COMMAND;
	TextStyle EXIT                = LoginResources.EXIT_COMMAND;
}

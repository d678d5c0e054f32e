package unnamed;

/**
 * A screen as the controller holds it in its history.
 */
public interface Result {
	/**
	 * Gives the screen the listener for its commands.
	 */
	void attach(Listener listener);

	void setStatus(String text);

	void show();

	/** The window that shows this screen. */
	Object getModel();
}

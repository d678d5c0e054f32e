package unnamed;

/**
 * The commands of the text box that edits a field.
 */
public interface FieldEvents {
	/**
	 * The same instances as the OK and Cancel commands, so an identity comparison matches either
	 * one.
	 */
	TextStyle FIELD_DONE          = Labels.OK_COMMAND;
	TextStyle FIELD_CANCEL        = Labels.CANCEL_COMMAND;
}

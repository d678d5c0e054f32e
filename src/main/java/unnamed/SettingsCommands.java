/*
 * Gives the settings screen its own names for the picker's commands. These are the same objects,
 * so a command compared by reference matches under either name.
 */
package unnamed;

/**
 * The commands of the per-account view settings, as the controller names them.
 */
public interface SettingsCommands {
	TextStyle CLOSE               = SelectionModel.BACK_COMMAND;
	TextStyle SELECT              = SelectionModel.CHECK_COMMAND;
	TextStyle DESELECT            = SelectionModel.UNCHECK_COMMAND;
	TextStyle SAVE                = SelectionModel.DONE_COMMAND;
	TextStyle REVERT              = SelectionModel.CANCEL_COMMAND;
	TextStyle DISCARD             = TextStyle.create(MailController.getDiscardButtonLabel(), TextStyle.cancelType, 0);
	TextStyle KEEP_EDITING        = TextStyle.create(MailController.getCancelLabel(), TextStyle.itemType, 0);
	/**
	 * The two choices offered with UNSAVED_MESSAGE when settings are left unsaved: save them or
	 * discard them.
	 */
	TextStyle[] UNSAVED_CHOICES   = { SAVE, DISCARD };
	String    UNSAVED_MESSAGE     = MailController.getSaveSettingsPrompt();
}

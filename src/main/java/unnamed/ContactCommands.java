package unnamed;

/**
 * The commands of the contact list when it picks a recipient.
 */
public interface ContactCommands {
	/**
	 * Same objects as the settings OK and cancel commands, so identity comparisons match.
	 */
	TextStyle PICK                = SettingKeys.okCommand;
	TextStyle BACK                = SettingKeys.cancelCommand;
}

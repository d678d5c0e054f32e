package unnamed;

/**
 * The commands of the message details screen.
 */
public interface MessageDetailsCommands extends BaseCommands {
	/**
	 * Also the default command, which MessageDetails sets in its constructor.
	 */
	TextStyle BACK                = TextStyle.create(MailController.getBackLabel(), TextStyle.backType, 0);
}

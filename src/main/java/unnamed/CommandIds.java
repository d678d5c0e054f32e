package unnamed;

public interface CommandIds extends BaseCommands
{
	public static final TextStyle	CLOSE		= TextStyle.create("Close", TextStyle.styleSmall, 0);

	public static final TextStyle	COMMAND		= TextStyle.create("Command", TextStyle.styleLarge, 0);

	public static final TextStyle	EXECUTE		= TextStyle.create("Execute", TextStyle.styleLarge,
														0);

	public static final TextStyle	CANCEL		= TextStyle.create("Cancel", TextStyle.styleMedium,
														0);

	public static final TextStyle	BACK		= CLOSE;

	public static final TextStyle	OPEN_CONSOLE	= COMMAND;

	public static final TextStyle	RUN_CONSOLE_COMMAND	= EXECUTE;
}

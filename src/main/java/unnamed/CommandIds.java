/*
 * Shared command styles built by TextStyle.create from a label, a type and zero, plus three
 * aliases that reuse those same instances.
 */
package unnamed;

public interface CommandIds extends BaseCommands
{
	public static final TextStyle	CLOSE		= TextStyle.create("Close", TextStyle.backType, 0);

	public static final TextStyle	COMMAND		= TextStyle.create("Command", TextStyle.okType, 0);

	public static final TextStyle	EXECUTE		= TextStyle.create("Execute", TextStyle.okType,
														0);

	public static final TextStyle	CANCEL		= TextStyle.create("Cancel", TextStyle.cancelType,
														0);

	/**
	 * Aliases share the instance, so a check such as command == BACK also matches CLOSE.
	 */
	public static final TextStyle	BACK		= CLOSE;

	public static final TextStyle	OPEN_CONSOLE	= COMMAND;

	public static final TextStyle	RUN_CONSOLE_COMMAND	= EXECUTE;
}

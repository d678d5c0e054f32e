/*
 * Shared search-screen commands: search and done are OK type, cancel is cancel type, and CANCEL is
 * the same object as cancelCommand.
 */
package unnamed;

public interface SearchCommands extends BaseCommands {
    public static final TextStyle searchCommand = TextStyle.create(MailController.getSearchMailLabel(), TextStyle.okType, 0);
    public static final TextStyle cancelCommand = TextStyle.create(MailController.getCancelLabel(), TextStyle.cancelType, 0);
    public static final TextStyle DONE = TextStyle.create(MailController.getDoneLabel(), TextStyle.okType, 0);
    public static final TextStyle CANCEL = cancelCommand;
}

/*
 * Command constants for the conversation screen. Back and Resume are built here from controller
 * labels with back and OK types. The rest alias commands defined in ActionContext, StyleConstants
 * and ConversationListCommands, so either name refers to the same object.
 */
package unnamed;

public interface ConversationCommands extends BaseCommands {
    TextStyle BACK_COMMAND = TextStyle.create(MailController.getBackLabel(), TextStyle.backType, 0);
    TextStyle RESUME_COMMAND = TextStyle.create(MailController.getResumeLabel(), TextStyle.okType, 0);
    /**
     * Aliases of the two commands above, not new instances.
     */
    TextStyle BACK = BACK_COMMAND;
    TextStyle EDIT_MESSAGE = RESUME_COMMAND;

    TextStyle DEFAULT_COMMAND = ActionContext.BACK;
    TextStyle FOOTER_COMMAND = ActionContext.SHOW_RECENT;
    TextStyle PRIMARY_FIELD_COMMAND = ActionContext.OPEN;
    TextStyle SECONDARY_FIELD_COMMAND = ActionContext.OPEN_LINK;

    TextStyle OPEN_ATTACHMENT = StyleConstants.VIEW_ATTACHMENT;
    TextStyle OPEN_LINK = StyleConstants.OPEN_LINK;
    TextStyle EXPAND = StyleConstants.EXPAND;
    TextStyle COLLAPSE = StyleConstants.COLLAPSE;
    TextStyle REPLY = StyleConstants.REPLY;
    TextStyle REPLY_ALL = StyleConstants.REPLY_ALL;
    TextStyle FORWARD = StyleConstants.FORWARD;
    TextStyle BACK_TO_INBOX = ConversationListCommands.GO_TO_INBOX;
}

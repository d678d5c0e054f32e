package unnamed;

public interface ConversationCommands extends BaseCommands {
    TextStyle CONVERSATION_ID = TextStyle.create(MailController.getBackLabel(), TextStyle.styleSmall, 0);
    TextStyle CONVERSATION_MENU = TextStyle.create(MailController.getResumeLabel(), TextStyle.styleLarge, 0);
}

package unnamed;

public interface MenuCommands2 extends BaseCommands {
    final TextStyle okCommand =
      TextStyle.create(MailController.getDiscardActionLabel(),
        TextStyle.cancelType, 0);

    final TextStyle backCommand =
      TextStyle.create(MailController.getSendLabel(),
        TextStyle.itemType, 0);

    final TextStyle cancelCommand =
      TextStyle.create(MailController.getFinishLaterLabel(),
        TextStyle.itemType, 0);

    final TextStyle clearCommand =
            TextStyle.create(null, TextStyle.okType, 0);

    final TextStyle editCommand =
            TextStyle.create(MailController.getAddCcBccLabel(),
                TextStyle.itemType, 0);

    final TextStyle viewCommand =
            TextStyle.create(MailController.getAddRecipientsLabel(),
                    TextStyle.itemType, 0);
    
    static TextStyle createExtraCommand() {
        // The edit command is created but not used.
        TextStyle.create(MailController.getEditLabel(), TextStyle.itemType, 0);

        return TextStyle.create(MailController.getDiscardActionLabel(), TextStyle.cancelType, 0);
    }
       
    final TextStyle extraCommand = createExtraCommand();
    
    final TextStyle[] commandPair = { cancelCommand, extraCommand };
    
    final TextStyle deleteCommand =
      TextStyle.create(MailController.getCancelLabel(),
        TextStyle.itemType, 0);
    
    final String okLabel = MailController.getDiscardDraftPrompt();
    
    final String backLabel = MailController.getComposeMailLabel();
    
    final String cancelLabel = MailController.getReplyLabel();
    
    final String clearLabel = MailController.getReplyAllLabel();
    
    final String editLabel = MailController.getForwardLabel();
    
    final String viewLabel = MailController.getToLabel();
    
    final String extraLabel = MailController.getCcLabel();
    
    final String deleteLabel = MailController.getBccLabel();
    
    final String helpLabel = MailController.getSubjectAbbrevLabel();
    
    final String okKey = viewLabel;
    final String backKey = extraLabel;
    final String cancelKey = deleteLabel;
    
    final String titleLabel = MailController.getSubjectLabel();    
    
    final String nameLabel = MailController.getMessageLabel();

    final TextStyle SEND = backCommand;
    final TextStyle DISCARD = okCommand;
    final TextStyle SAVE_DRAFT = cancelCommand;
    final TextStyle SAVE_AND_CLOSE = cancelCommand;
    final TextStyle CLOSE = clearCommand;
    final TextStyle MORE_FIELDS = editCommand;
    final TextStyle LOOKUP = viewCommand;
    final TextStyle KEEP_EDITING = deleteCommand;
    final TextStyle[] UNSAVED_TITLE = commandPair;
    final String UNSAVED_MESSAGE = okLabel;
}

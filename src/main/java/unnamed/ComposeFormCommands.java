/*
 * Holds the composer's commands and localized strings, each built once from MailController labels
 * when the interface initializes. The upper-case names are aliases for the same objects, so
 * identity checks on SEND, DISCARD, LOOKUP and the rest match the lower-case constants exactly.
 * Because the values are fixed at class initialization, a later change of language does not update
 * them.
 */
package unnamed;

public interface ComposeFormCommands extends BaseCommands {
    final TextStyle discardCommand =
      TextStyle.create(MailController.getDiscardActionLabel(),
        TextStyle.cancelType, 0);

    final TextStyle sendCommand =
      TextStyle.create(MailController.getSendLabel(),
        TextStyle.itemType, 0);

    final TextStyle finishLaterCommand =
      TextStyle.create(MailController.getFinishLaterLabel(),
        TextStyle.itemType, 0);

    /**
     * Has no label, so only its ok type and priority set it apart from the other commands.
     */
    final TextStyle closeComposerCommand =
            TextStyle.create(null, TextStyle.okType, 0);

    final TextStyle addCcBccCommand =
            TextStyle.create(MailController.getAddCcBccLabel(),
                TextStyle.itemType, 0);

    final TextStyle addRecipientsCommand =
            TextStyle.create(MailController.getAddRecipientsLabel(),
                    TextStyle.itemType, 0);
    
    static TextStyle createDiscardAnswer() {
        // The edit command is created but not used.
        TextStyle.create(MailController.getEditLabel(), TextStyle.itemType, 0);

        return TextStyle.create(MailController.getDiscardActionLabel(), TextStyle.cancelType, 0);
    }
       
    /**
     * A separate object from discardCommand with the same label and type, so an identity
     * comparison tells the two apart.
     */
    final TextStyle discardAnswer = createDiscardAnswer();
    
    /**
     * Finish later comes first, then discard.
     */
    final TextStyle[] unsavedChoices = { finishLaterCommand, discardAnswer };
    
    final TextStyle keepEditingCommand =
      TextStyle.create(MailController.getCancelLabel(),
        TextStyle.itemType, 0);
    
    final String discardDraftPrompt = MailController.getDiscardDraftPrompt();
    
    final String composeTitle = MailController.getComposeMailLabel();
    
    final String replyTitle = MailController.getReplyLabel();
    
    final String replyAllTitle = MailController.getReplyAllLabel();
    
    final String forwardTitle = MailController.getForwardLabel();
    
    final String toLabel = MailController.getToLabel();
    
    final String ccLabel = MailController.getCcLabel();
    
    final String bccLabel = MailController.getBccLabel();
    
    final String subjectShortLabel = MailController.getSubjectAbbrevLabel();
    
    /**
     * The field titles reuse the same strings as the short labels.
     */
    final String toFieldTitle = toLabel;
    final String ccFieldTitle = ccLabel;
    final String bccFieldTitle = bccLabel;
    
    final String subjectTitle = MailController.getSubjectLabel();    
    
    final String messageTitle = MailController.getMessageLabel();

    final TextStyle SEND = sendCommand;
    final TextStyle DISCARD = discardCommand;
    /**
     * SAVE_DRAFT and SAVE_AND_CLOSE are the same object, so an identity comparison cannot tell
     * which of the two was chosen.
     */
    final TextStyle SAVE_DRAFT = finishLaterCommand;
    final TextStyle SAVE_AND_CLOSE = finishLaterCommand;
    final TextStyle CLOSE = closeComposerCommand;
    final TextStyle MORE_FIELDS = addCcBccCommand;
    final TextStyle LOOKUP = addRecipientsCommand;
    final TextStyle KEEP_EDITING = keepEditingCommand;
    final TextStyle[] UNSAVED_CHOICES = unsavedChoices;
    final String UNSAVED_MESSAGE = discardDraftPrompt;
}

/*
 * Shared constants for editing screens: TextStyle commands built from MailController labels and
 * types, the two choices for unsaved changes, prompt and signature strings, and option labels.
 * Upper-case aliases refer to the same objects, and all values are computed through MailController
 * when the interface is first initialised.
 */
package unnamed;

public interface EditCommands extends BaseCommands
  {
  public static final TextStyle saveCommand = TextStyle.create(MailController.getSaveLabel(), TextStyle.okType, 0);
  public static final TextStyle cancelCommand = TextStyle.create(MailController.getCancelLabel(), TextStyle.cancelType, 0);
  public static final TextStyle discardCommand = TextStyle.create(MailController.getDiscardButtonLabel(), TextStyle.cancelType, 0);
  public static final TextStyle backCommand = TextStyle.create(MailController.getBackLabel(), TextStyle.backType, 0);
  public static final TextStyle selectCommand = TextStyle.create(MailController.getSelectLabel(), TextStyle.itemType, 0);
  public static final TextStyle deselectCommand = TextStyle.create(MailController.getDeselectLabel(), TextStyle.itemType, 0);
  /**
   * Same label as cancelCommand but item type, so it is a separate command with the same text.
   */
  public static final TextStyle keepEditingCommand = TextStyle.create(MailController.getCancelLabel(), TextStyle.itemType, 0);

  /**
   * Ordered save then discard, holding the same objects as the fields above.
   */
  public static final TextStyle[] unsavedChoices = new TextStyle[]
    {
    saveCommand, discardCommand
    };

  public static final String saveSettingsPrompt = MailController.getSaveSettingsPrompt();
  public static final String mobileSignature = MailController.getMobileSignature();

  /**
   * Seven labels; the fifth is the strapline built from mobileSignature, which is initialised
   * first because it is declared above.
   */
  public static final String[] optionLabels = new String[]
    {
    MailController.getPrefetchLabelsShort(), MailController.getSecureConnectionOption(), MailController.getConfirmationOption(), MailController.getLargeFontsOption(), MailController.formatStrapline(mobileSignature), MailController.getNewMailOption(), MailController.getDataUsageOption(),
    };

  public static final TextStyle SAVE = saveCommand;
  public static final TextStyle REVERT = cancelCommand;
  public static final TextStyle DISCARD = discardCommand;
  public static final TextStyle CLOSE = backCommand;
  public static final TextStyle SELECT = selectCommand;
  public static final TextStyle DESELECT = deselectCommand;
  public static final TextStyle KEEP_EDITING = keepEditingCommand;
  public static final TextStyle[] UNSAVED_CHOICES = unsavedChoices;
  public static final String UNSAVED_MESSAGE = saveSettingsPrompt;

  }

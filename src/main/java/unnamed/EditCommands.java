package unnamed;

public interface EditCommands extends BaseCommands
  {
  public static final TextStyle newCommand = TextStyle.create(MailController.getSaveLabel(), TextStyle.okType, 0);
  public static final TextStyle openCommand = TextStyle.create(MailController.getCancelLabel(), TextStyle.cancelType, 0);
  public static final TextStyle saveCommand = TextStyle.create(MailController.getDiscardButtonLabel(), TextStyle.cancelType, 0);
  public static final TextStyle undoCommand = TextStyle.create(MailController.getBackLabel(), TextStyle.backType, 0);
  public static final TextStyle copyCommand = TextStyle.create(MailController.getSelectLabel(), TextStyle.itemType, 0);
  public static final TextStyle pasteCommand = TextStyle.create(MailController.getDeselectLabel(), TextStyle.itemType, 0);
  public static final TextStyle deleteCommand = TextStyle.create(MailController.getCancelLabel(), TextStyle.itemType, 0);

  public static final TextStyle[] fileCommands = new TextStyle[]
    {
    newCommand, saveCommand
    };

  public static final String fileMenuTitle = MailController.getSaveSettingsPrompt();
  public static final String editMenuTitle = MailController.getMobileSignature();

  public static final String[] toolbarLabels = new String[]
    {
    MailController.getPrefetchLabelsShort(), MailController.getSecureConnectionOption(), MailController.getConfirmationOption(), MailController.getLargeFontsOption(), MailController.formatStrapline(editMenuTitle), MailController.getNewMailOption(), MailController.getDataUsageOption(),
    };

  public static final TextStyle SAVE = newCommand;
  public static final TextStyle REVERT = openCommand;
  public static final TextStyle DISCARD = saveCommand;
  public static final TextStyle CLOSE = undoCommand;
  public static final TextStyle NEXT_PAGE = copyCommand;
  public static final TextStyle PREVIOUS_PAGE = pasteCommand;
  public static final TextStyle KEEP_EDITING = deleteCommand;
  public static final TextStyle[] UNSAVED_TITLE = fileCommands;
  public static final String UNSAVED_MESSAGE = fileMenuTitle;

  }

package unnamed;

public interface ViewCommands extends BaseCommands
  {
  public static final TextStyle exitCommand = TextStyle.create(MailController.getBackLabel(), TextStyle.backType, 0);

  public static final TextStyle zoomInCommand = TextStyle.create(MailController.getGetLinkLabel(), TextStyle.itemType, 0);
  public static final TextStyle zoomOutCommand = TextStyle.create(MailController.getGetLinkLabel(), TextStyle.itemType, 0);
  public static final TextStyle zoomResetCommand = TextStyle.create(MailController.getGetLinkLabel(), TextStyle.itemType, 0);

  public static final String aboutLabel = MailController.getHelpLabel();
  public static final String helpLabel = MailController.getFaqsLabel();
  public static final String saveLabel = MailController.getNeedMoreHelpLabel();
  public static final String exitLabel = MailController.getSupportVisitMessage();
  public static final String zoomLabel = MailController.getTermsOfUseLabel();
  public static final String openLabel = MailController.getPrivacyPolicyLabel();
  public static final String newLabel = MailController.getTinyLineLicense();

  public static final TextStyle BACK = exitCommand;
  public static final TextStyle MOBILE_TERMS = zoomInCommand;
  public static final TextStyle APPS_TERMS = zoomOutCommand;
  public static final TextStyle APPS_PRIVACY = zoomResetCommand;

  }

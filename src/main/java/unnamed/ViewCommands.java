/*
 * Constants for help and legal screens: a back command, three item-type link commands, and help,
 * support, terms, privacy and licence strings. All are read from MailController when the interface
 * initialises, and the upper-case aliases refer to the same objects.
 */
package unnamed;

public interface ViewCommands extends BaseCommands
  {
  public static final TextStyle backCommand = TextStyle.create(MailController.getBackLabel(), TextStyle.backType, 0);

  /**
   * The three are created with identical label and type arguments.
   */
  public static final TextStyle mobileTermsCommand = TextStyle.create(MailController.getGetLinkLabel(), TextStyle.itemType, 0);
  public static final TextStyle appsTermsCommand = TextStyle.create(MailController.getGetLinkLabel(), TextStyle.itemType, 0);
  public static final TextStyle appsPrivacyCommand = TextStyle.create(MailController.getGetLinkLabel(), TextStyle.itemType, 0);

  public static final String helpTitle = MailController.getHelpLabel();
  public static final String faqsLabel = MailController.getFaqsLabel();
  public static final String needMoreHelpLabel = MailController.getNeedMoreHelpLabel();
  public static final String supportVisitMessage = MailController.getSupportVisitMessage();
  public static final String termsOfUseLabel = MailController.getTermsOfUseLabel();
  public static final String privacyPolicyLabel = MailController.getPrivacyPolicyLabel();
  public static final String tinyLineLicense = MailController.getTinyLineLicense();

  public static final TextStyle BACK = backCommand;
  public static final TextStyle MOBILE_TERMS = mobileTermsCommand;
  public static final TextStyle APPS_TERMS = appsTermsCommand;
  public static final TextStyle APPS_PRIVACY = appsPrivacyCommand;

  }

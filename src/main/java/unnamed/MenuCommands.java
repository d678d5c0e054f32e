package unnamed;

public interface MenuCommands extends BaseCommands
  {
  public static final TextStyle helpCommand = TextStyle.create(MailController.getExitText(), TextStyle.exitType, 0);

  public static final String versionText = MailController.getLoadingText();
  }

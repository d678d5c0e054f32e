/*
 * Exit command and loading text for menus, both from MailController.
 */
package unnamed;

public interface MenuCommands extends BaseCommands
  {
  public static final TextStyle exitCommand = TextStyle.create(MailController.getExitText(), TextStyle.exitType, 0);

  public static final String loadingText = MailController.getLoadingText();
  }

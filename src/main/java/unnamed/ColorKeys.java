package unnamed;

/**
 * Shared primary and secondary commands.
 *
 */
public interface ColorKeys extends BaseCommands {

  /**
   * Primary key.
   */
  TextStyle PRIMARY_KEY = TextStyle
      .create(MailController.getBackLabel(), TextStyle.backType, 0);

  /**
   * Secondary key.
   */
  TextStyle SECONDARY_KEY = TextStyle.create(MailController
      .getGetLinkLabel(), TextStyle.itemType, 0);

  /**
   * Leaves the attachment view.
   */
  TextStyle BACK = PRIMARY_KEY;

  /**
   * Opens the selected link of the attachment text.
   */
  TextStyle OPEN_LINK = SECONDARY_KEY;
}

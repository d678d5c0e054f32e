package unnamed;

/**
 * The commands of the attachment view.
 *
 */
public interface AttachmentViewCommands extends BaseCommands {

  /**
   * The Back command.
   */
  TextStyle BACK_COMMAND = TextStyle
      .create(MailController.getBackLabel(), TextStyle.backType, 0);

  /**
   * The Get link command.
   */
  TextStyle GET_LINK_COMMAND = TextStyle.create(MailController
      .getGetLinkLabel(), TextStyle.itemType, 0);

  /**
   * Leaves the attachment view.
   */
  TextStyle BACK = BACK_COMMAND;

  /**
   * Opens the selected link of the attachment text.
   */
  TextStyle OPEN_LINK = GET_LINK_COMMAND;
}

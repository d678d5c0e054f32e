package unnamed;

/**
 * Shared primary and secondary commands.
 *
 */
public interface ColorKeys extends BaseCommands {

  /**
   * Primary key.
   */
  Screen PRIMARY_KEY = Screen
      .create(MailController.getPrimaryLabel(), Screen.KIND_PRIMARY, 0);

  /**
   * Secondary key.
   */
  Screen SECONDARY_KEY = Screen.create(MailController
      .getSecondaryLabel(), Screen.KIND_SECONDARY, 0);
}

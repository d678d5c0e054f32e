package unnamed;

/**
 * Receives message, error and status notifications.
 *
 */
public interface Callback {

  /**
   * Delivers one message as separate sender, subject and body strings.
   */
  void onMessage(String from, String subject, String body);

  void onError(String error);

  void onStatus(String line1, String line2);

}

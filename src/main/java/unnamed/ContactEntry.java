package unnamed;

/**
 * A contact as a screen offers it for adding to the account's contacts: its e-mail address.
 */
public interface ContactEntry {
    /**
     * Returns the e-mail address this entry offers for adding.
     */
    String getAddress();
}

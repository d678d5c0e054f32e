package unnamed;

/**
 * The contacts that the controller keeps at hand.
 */
public class ContactCache {
}

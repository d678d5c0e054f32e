package unnamed;

/**
 * The view of one label's conversations, as the controller holds it.
 */
public class LabelView {
}

package unnamed;

/**
 * A message for the status bar.
 */
public class StatusMessage {
}

package unnamed;

/**
 * A screen of the application; each screen's interface of commands extends it.
 */
public interface BaseCommands extends Result {
}

package unnamed;

/** A source of one decoded stream of data. */
public interface StreamProvider {
}

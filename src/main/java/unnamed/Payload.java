package unnamed;

/** A named body of bytes held in memory. */
public interface Payload {
}

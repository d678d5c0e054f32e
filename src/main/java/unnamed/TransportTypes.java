package unnamed;

/**
 * How connections are made: through the carrier's internet service ("bis") or straight over TCP ("tcp").
 */
public interface TransportTypes {
	/**
	 * Both are string literals, so they are interned, and == and equals agree with the same
	 * literal.
	 */
	Object BIS = "bis";
	Object TCP = "tcp";
}

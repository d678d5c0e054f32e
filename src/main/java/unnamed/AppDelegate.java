/*
 * Adapts a BaseMidlet to HttpResource by forwarding header lookups to its application properties
 * and returning its stream factory and root storage.
 */
package unnamed;

public final class AppDelegate extends HttpResource {
	private final BaseMidlet midlet;

	public AppDelegate(BaseMidlet midlet) {
		this.midlet = midlet;
	}

	public final String getHeader(String name) {
		return midlet.getAppProperty(name);
	}

	public final StreamSource getPeer() {
		return midlet.getStreamFactory();
	}

	public final RecordStorage getParent() {
		return midlet.getRoot();
	}
}

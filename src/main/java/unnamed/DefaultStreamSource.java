package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Opens HTTP connections through the MIDP connector.
 */
public final class DefaultStreamSource implements StreamSource {
    private final boolean offline;

    public DefaultStreamSource(boolean offline) {
        this.offline = offline;
    }

    /** @return the network type; 0 when there is no network. */
    public int getNetworkType() {
        // Offline always reports 0 (no network). Every other case reports type 1.
        return offline ? 0 : 1;
    }

    public HttpResponse openConnection(String url, boolean post) throws IOException {
        // The cast means a URL that does not open an HttpConnection fails with a
        // ClassCastException.
        return new HttpResource((HttpConnection) Connector.open(url), post);
    }
}

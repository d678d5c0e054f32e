/*
 * Contract for opening an HTTP connection and reporting the network type.
 */
package unnamed;

import java.io.IOException;

public interface StreamSource {
    public int getNetworkType();
    public HttpResponse openConnection(String url, boolean post) throws IOException;
}

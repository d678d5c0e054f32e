package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One HTTP exchange opened by a {@link StreamSource}: request headers and body
 * first, then the response code, headers and body.
 */
public interface HttpResponse {
    String getHeaderName(int index) throws IOException;

    String getHeaderValue(int index) throws IOException;

    String getHeader(String name);

    /**
     * Set headers before opening the output stream. The request goes out first, and only then is
     * the response read.
     */
    void setHeader(String name, String value) throws IOException;

    DataOutputStream openOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    DataInputStream openInputStream() throws IOException;

    long getContentLength();

    boolean isHttps();

    boolean isTlsConnection();

    void close() throws IOException;
}

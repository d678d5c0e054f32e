package unnamed;

import java.io.IOException;

/**
 * The server answered with an HTTP status other than 200.
 */
public class ResponseException extends IOException {
    public final int status;

    public ResponseException(int status) {
        // The message reads, for example, "HTTP 404".
        super("HTTP " + status);
        this.status = status;
    }
}

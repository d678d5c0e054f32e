/*
 * An IOException that also carries an integer code, fixed at construction.
 */
package unnamed;

import java.io.IOException;

public class CodedIOException extends IOException {
    public final int code;

    public CodedIOException(String message, int code) {
        super(message);
        this.code = code;
    }
}

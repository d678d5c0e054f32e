package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Decodes the "g" (gzip) encoding of a response frame.
 */
public final class DecodingInputStream extends GZIPInputStream {
    public DecodingInputStream(InputStream in) throws IOException {
        // The GZIPInputStream constructor reads the gzip header at once, so a stream with a bad
        // header fails here.
        super(in);
    }
}

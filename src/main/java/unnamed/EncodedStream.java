package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>A stream of encoded data read from a source stream.  It is
 * identified by an index.</p>
 */
public final class EncodedStream extends Element implements StreamProvider {
    public DelimitedInputStream source;
    public String encoding;
    public int headerFlags;
    public int dataLength;
    

    /**
     * Finishes this object's use of the underlying source stream.
     */
    public final void close() {
        // Finishes use of the source through fillBuffer.
        source.fillBuffer();
    }
    
    /**
     * <p>Gets the data of this object as an input stream, with a decoder wrapped
     * around it for each entry of the comma-separated encoding list, the last
     * entry first.</p>
     *
     * @return The decoded stream for this object.
     */
    public final InputStream openDecodedStream() throws IOException {
        // Entries are read from the end, so the last listed decoder wraps the source directly and
        // the first listed one is outermost. "n" adds nothing; any other tag throws. A null
        // encoding returns the source unwrapped.
        InputStream decoder = source;
        
        if (encoding != null) {
            int resume = encoding.length();
            
            while (resume > 0) {
                // When no comma is left this is -1, so the substring starts at 0 and the loop
                // ends.
                int delim = encoding.lastIndexOf(',', resume - 1);
                String tag = encoding.substring(delim + 1, resume);
                resume = delim;
                
                if (tag.equals("g")) {
                    decoder = new DecodingInputStream(decoder);
                } else if (!tag.equals("n")) {
                    throw new IllegalArgumentException("unrecognised encoding: " + tag);
                }
            }
        }
        
        return decoder;
    }

    /**
     * <p>Reads the header of a stream object (index, flags, encoding and data length)
     * from the source stream and uses the information to configure this object.</p>
     * 
     * @param source The DelimitedStream (underlying) containing the stream properties.
     */
    public EncodedStream(DelimitedInputStream source) throws IOException {
        this.source = source;
        // DataInputStream does no buffering, so after the header the source is positioned at the
        // first data byte.
        DataInputStream header = new DataInputStream(source);
        try {
            // Header order: two unsigned shorts, a modified-UTF string with a 2-byte length, then
            // a 4-byte big-endian int.
            this.index = header.readUnsignedShort();
            this.headerFlags = header.readUnsignedShort();
            this.encoding = header.readUTF();
            this.dataLength = header.readInt();
        } catch(IOException ioe) {
            throw ioe;
        }
    }
}

/*
 * Counts the bytes an HTTP session sends and receives by wrapping a StreamSource, each connection
 * it opens and each output stream those connections open. The public constructor makes the root;
 * openConnection wraps each response with the root as parent, and openOutputStream wraps its body
 * stream, also reporting to the root. Sent bytes (headers set and body written) go into the root's
 * bytesWritten, and received bytes (response headers plus content length) into its childBytes.
 * Each update calls owner.onMessage with the root, so owner must be set on the root before traffic
 * starts.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SizeTrackingStream extends OutputStream implements HttpResponse, StreamSource {

    private final HttpResponse target;

    private final StreamSource source;

    private final SizeTrackingStream parent;

    private final OutputStream out;

    private int bytesWritten = 0;

    private int childBytes = 0;

    private boolean sizeReported = false;

    public MailController owner;

    private void flushIfNeeded() {
        // Body bytes are passed to the parent in batches of at least 1024; close sends the
        // remainder.
        reportBytes(1024);
    }

    private static int entrySize(String k, String v) {
        // Estimated size of one header entry: "Host" and "a.b" give 4 + 3 + 4 = 11.
        return k.length() + v.length() + 4;
    }

    public final String getHeader(String name) {
        return target.getHeader(name);
    }

    public final String getHeaderName(int index) throws IOException {
        return target.getHeaderName(index);
    }

    public final String getHeaderValue(int index) throws IOException {
        return target.getHeaderValue(index);
    }

    @Override 
    public final void write(int b) throws IOException {
        out.write(b); 
        bytesWritten += 1; 
        flushIfNeeded(); 
    }

    @Override 
    public final void write(byte[] buf) throws IOException {
        out.write(buf); 
        bytesWritten += buf.length; 
        flushIfNeeded(); 
    }

    @Override 
    public final void write(byte[] buf, int off, int len) throws IOException {
        out.write(buf, off, len); 
        bytesWritten += len; 
        flushIfNeeded(); 
    }

    public final int getNetworkType() { return source.getNetworkType(); }

    public final boolean isHttps() { return target.isHttps(); }

    public final boolean isTlsConnection() { return target.isTlsConnection(); }

    public final long getContentLength() { return target.getContentLength(); }

    public final DataInputStream openInputStream() throws IOException { return target.openInputStream(); }

    public final DataOutputStream openOutputStream() throws IOException {
        var realOut = target.openOutputStream();
        // The new stream reports to this wrapper's parent, the root, rather than to the wrapper.
        var tracking = new SizeTrackingStream(realOut, parent); 
        return new DataOutputStream(tracking);
    }

    public final HttpResponse openConnection(String url, boolean post) throws IOException {
        var child = source.openConnection(url, post); 
        return new SizeTrackingStream(child, this); 
    }

    public final void setHeader(String k, String v) throws IOException { 
        target.setHeader(k, v); 
        parent.addBytes(entrySize(k, v)); 
    }

    private SizeTrackingStream(DataOutputStream out, SizeTrackingStream parent) {
        this.out = out;
        this.parent = parent;
        this.source = null;
        this.target = null;
    }

    private SizeTrackingStream(HttpResponse target, SizeTrackingStream parent) {
        this.target = target;
        this.parent = parent;
        this.source = null;
        this.out = null;
    }

    public SizeTrackingStream(StreamSource source) {
        this.source = source;
        this.target = null;
        this.parent = null;
        this.out = null;
    }

    private void reportBytes(int threshold) {
        if (bytesWritten >= threshold) {
            // The whole pending count moves at once. Three 600-byte writes report 1200 on the
            // second write and leave 600 for later or for close.
            parent.addBytes(bytesWritten);
            bytesWritten = 0;
        }
    }

    @Override 
    public final void close() throws IOException {
        // Connection wrappers only close the response; an output wrapper closes its stream and,
        // with threshold 1, flushes any remaining count.
        boolean isWrapper = target != null;
        if (!isWrapper) {
            out.close();
            reportBytes(1);
        } else {
            target.close();
        }
    }

    private void notifyOwner() {
        MailController ctl;
        boolean hasParent = parent != null;
        if (hasParent) ctl = parent.owner;
        else ctl = this.owner;
        ctl.onMessage(this);
    }

    public final int getResponseCode() throws IOException {
        int result = target.getResponseCode();
        // Received size is counted once per connection, however often the response code is read.
        if (!sizeReported) {
            int total = 0;
            try {
                for (int i = 0; ; ++i) {
                    String key = target.getHeaderName(i);
                    if (key == null) break;
                    String val = target.getHeaderValue(i);
                    total += entrySize(key, val);
                }
            } catch (RuntimeException ex) {
                String cls = ex.getClass().getName();
                // One RuntimeException class, matched by name, ends the header walk early with
                // what was counted so far; any other is rethrown.
                if (!(cls.equals("com.nttdocomo.lang.UnsupportedOperationException"))) {
                    throw ex;
                }
            }
            long len = target.getContentLength();
            // Adds 2 plus the content length cast to int; headers totalling 50 and a 1000-byte
            // body give 1052.
            total += 2 + (int) len;
            var p = parent;
            // Updated under the root's monitor, the same lock that totalBytes and rxBytes read
            // under.
            synchronized (p) { p.childBytes += total; }
            p.notifyOwner();
            sizeReported = true;
        }
        return result;
    }

    private void addBytes(int n) {
        synchronized (this) { bytesWritten += n; }
        notifyOwner();
    }

    public final int totalBytes() {
        synchronized (this) {
            return bytesWritten + childBytes;
        }
    }

    public final int txBytes() {
        synchronized (this) {
            return bytesWritten;
        }
    }

    public final int rxBytes() {
        synchronized (this) {
            return childBytes;
        }
    }
}

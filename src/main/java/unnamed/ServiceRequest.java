package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One request to a MASF service, sent by the {@link Dispatcher}: the service
 * id, the flags and the payload. The answer goes to {@link #callback}; the
 * index matches it to its response frame.
 */
public class ServiceRequest extends Element {
    public String serviceId;
    public int flags;
    private byte[] payload;
    public ResultListener callback;

    /**
     * Leaves payload null.
     */
    protected ServiceRequest() {
    }

    public ServiceRequest(String serviceId, int flags) {
        // An empty array, not null, so getLength returns 0.
        this(serviceId, flags, new byte[0]);
    }

    public ServiceRequest(String serviceId, int flags, byte[] payload) {
        this.serviceId = serviceId;
        this.flags = flags;
        this.payload = payload;
    }

    /**
     * A new stream over the same array on each call, so the payload can be read more than once.
     */
    public InputStream openInputStream() throws IOException {
        return new ByteArrayInputStream(payload);
    }

    public int getLength() throws IOException {
        return payload.length;
    }
}

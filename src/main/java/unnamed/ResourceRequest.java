package unnamed;

import java.io.InputStream;

/**
 * A resource download ("g:r"): the request fields that are sent, then the
 * status and the fields of the answer.
 */
public final class ResourceRequest {
    public String requestKey;
    public String version;
    public String resourceName;
    public int resourceType;
    public String options;
    /**
     * Filled in from the answer, along with body.
     */
    public int status;
    public InputStream body;
}

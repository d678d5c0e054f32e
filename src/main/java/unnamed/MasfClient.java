package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The client side of the MASF channel: the server URL, the client-info block,
 * and one exchange (one POST) of a batch of requests. The framing is
 * described at the top of Dispatcher.java.
 */
public final class MasfClient {
    public final Object lock = new Object();
    private final String url;
    private final StreamSource source;
    private final String app;
    private final String version;
    private final String platformId;
    private final String channel;
    private ClientInfoStream clientInfo;

    MasfClient(String url, StreamSource source, String app, String version, String platformId, String channel) {
        this.url = url;
        this.source = source;
        this.app = app;
        this.version = version;
        this.platformId = platformId;
        this.channel = channel;
        // Makes the client-info block here, so it is never null at the first submit.
        resetSession(this);
    }

    /** The connections of the channel, when not the phone's own (the application counts its data through them). */
    public static StreamSource connections;

    /** Starts the MASF channel to the server at url. */
    public static void start(String url, String app, String version, String platformId, String channel) {
        // When connections is set, it is used in place of the HttpResource peer, so it must be set
        // before start.
        StreamSource source = connections != null ? connections : HttpResource.getInstance().getPeer();
        Dispatcher.start(new MasfClient(url, source, app, version, platformId, channel));
    }

    /** Starts a new session: the next POST carries a freshly made client-info block. */
    public static void resetSession(MasfClient client) {
        client.clientInfo = new ClientInfoStream(client.app, client.version, client.platformId, client.channel, "g");
    }

    /** Numbers the requests of a batch: the index of each is its place in the POST. */
    public static void numberRequests(MasfClient client, Object[] requests) {
        for (int i = 0; i < requests.length; i++) {
            ((ServiceRequest) requests[i]).index = i;
        }
    }

    /**
     * Sends a batch in one POST and hands each answer to its request's
     * listener. Every request left unanswered fails.
     */
    public static void submit(MasfClient client, Object[] requests) {
        HttpResponse connection = null;
        try {
            connection = client.source.openConnection(client.url, true);
            connection.setHeader("Content-Type", "application/binary");
            DataOutputStream out = connection.openOutputStream();
            writeRequest(client.clientInfo, requests, out);
            out.close();
            int status = connection.getResponseCode();
            // A status other than 200 is thrown and caught below, which fails every request still
            // in the array.
            if (status != 200) {
                throw new ResponseException(status);
            }
            HttpResource response = new HttpResource(connection.openInputStream());
            readResponse(response, requests);
            response.closeStream();
        } catch (Exception e) {
            // Marks the dispatcher pending under the lock, then fails the requests outside it.
            // Requests already answered were nulled by readResponse, so they get no second
            // callback.
            Dispatcher dispatcher = Dispatcher.getInstance();
            synchronized (client.lock) {
                Dispatcher.setPending(dispatcher, true);
            }
            for (int i = 0; i < requests.length; i++) {
                ServiceRequest request = (ServiceRequest) requests[i];
                if (request != null) {
                    request.callback.onFailure(request, e);
                }
            }
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    static void writeRequest(ServiceRequest header, Object[] requests, DataOutputStream out) throws IOException {
        copy(header.openInputStream(), out);
        for (int i = 0; i < requests.length; i++) {
            ServiceRequest request = (ServiceRequest) requests[i];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream frame = new DataOutputStream(bytes);
            // The frame is built in a buffer first so its size can be written ahead of it. With
            // service id "ab" and a 10-byte body: 2 + 4 + 4 + 4 + 10 = 24, so 24 is written, then
            // the 0x8100 short, then the 24 bytes.
            frame.writeShort(request.index);
            frame.writeUTF(request.serviceId);
            frame.writeInt(request.flags);
            frame.writeInt(request.getLength());
            copy(request.openInputStream(), frame);
            frame.close();
            out.writeInt(bytes.size());
            out.writeShort(0x8100);
            out.write(bytes.toByteArray());
        }
    }

    /**
     * Reads the frames of a response until each request has its answer, and
     * hands each to its request's listener; an answered request leaves the
     * array. A frame that its listener cannot read fails its request.
     */
    static void readResponse(HttpResource response, Object[] requests) throws IOException {
        int unanswered = requests.length;
        while (unanswered > 0) {
            EncodedStream frame = response.readNext();
            // A null frame is skipped and reading goes on; only answered requests count down.
            if (frame == null) {
                continue;
            }
            try {
                int index = frame.index;
                // A frame whose index is past the array or already answered is dropped, but it is
                // still closed by the finally.
                if (index < requests.length && requests[index] != null) {
                    ServiceRequest request = (ServiceRequest) requests[index];
                    // Nulled before the callback runs, so a failure later in submit does not
                    // report this request again.
                    requests[index] = null;
                    unanswered--;
                    try {
                        request.callback.onResult(request, frame);
                    } catch (RuntimeException e) {
                        request.callback.onFailure(request, e);
                    }
                }
            } finally {
                frame.close();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] chunk = new byte[1024];
        // Reads until read returns 0 or -1, then closes the input.
        for (int n; (n = in.read(chunk, 0, chunk.length)) > 0;) {
            out.write(chunk, 0, n);
        }
        in.close();
    }
}

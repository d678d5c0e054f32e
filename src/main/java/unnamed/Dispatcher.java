package unnamed;

import java.util.Vector;

/*
 * The MASF channel: requests to the services of one server ("g:c" install id,
 * "g:r" resources, ...) travel together in the body of one HTTP POST to the URL
 * of the app property MasfServer, and their answers come back in its response.
 * All numbers are big-endian and all strings are "UTF" as written by
 * java.io.DataOutputStream.writeUTF (uint16 byte count, then modified UTF-8).
 *
 * Request: HTTP POST, header "Content-Type: application/binary". Body:
 *
 *   client-info block (ClientInfoStream):
 *     uint16 2                 protocol version
 *     uint8  0                 reserved
 *     UTF    summary           "<app>,<app version>,<platform id>,<distribution channel>,<locale>",
 *                              e.g. "gmail,2.0.6,<unknown>,Unknown,en_US"
 *     int64  installId         0 while the client has none yet
 *     UTF    encodings         "g": the client also reads gzip-encoded answers
 *   then one frame per request, until the end of the body:
 *     int32  size              byte count of the frame after the signature
 *     uint16 0x8100            signature
 *     uint16 index             0, 1, 2 ... in the order of the frames of this POST
 *     UTF    serviceId         "g:c", "g:r", ...
 *     int32  flags             0
 *     int32  length            byte count of the payload
 *     bytes  payload           the service's request data (none for "g:c")
 *
 * Response: HTTP status 200 (any other status fails every request of the POST). Body:
 *
 *     uint16 2                 protocol version
 *   then one frame per request, in any order, then the end of the body:
 *     int32  size              byte count of the frame after the signature
 *     uint16 signature         0x8100; a frame with another signature is skipped
 *     uint16 index             the index of the request that it answers
 *     uint16 status            200 OK, 304 not modified, other: the service failed
 *     UTF    encoding          comma list of encodings applied to data, decoded last first:
 *                              "n" none, "g" gzip; any other makes the frame fail ("" = none)
 *     int32  length            byte count of data
 *     bytes  data              the service's answer
 *
 * A request whose frame has not come when the body ends (or when the
 * exchange breaks) fails; the next POST then carries a fresh client-info block.
 *
 * The services:
 *   "g:c" install id. Payload: none. Answer: status 200, data = int64 install id (not 0).
 *   "g:r" resource.   Payload: uint8 1 ; UTF requestKey ("") ; UTF version (the app version) ;
 *                     UTF resourceName ("strings_remote.dat", "<icon>.png", ...) ; uint8 type (4) ;
 *                     then, only when the payload has bytes left, UTF options (the locale).
 *                     Answer: status 200, data = UTF resourceName (echoed: the client files the
 *                     answer under it) ; UTF version ; int32 0 ; the resource's bytes to the end.
 *                     Do not answer 304. An icon is its PNG bytes. "strings_remote.dat" is a string
 *                     table: uint16 0xFAB2 ; uint16 stringCount (345) ; uint16 tableCount (>= 1) ;
 *                     tableCount x { UTF locale ; int32 skip } ; then, after skipping the chosen
 *                     table's "skip" bytes, stringCount x UTF (one table: skip 0).
 */

/**
 * Queues the requests to the MASF services, sends them in batches and hands
 * each answer to the request's {@link ResultListener}.
 */
public final class Dispatcher implements Runnable {
    /**
     * Milliseconds to wait for more requests before a batch is sent.
     */
    private static final int BATCH_DELAY = 100;

    private static Dispatcher instance;

    private final MasfClient client;
    private final Vector queue = new Vector();
    private boolean immediate;
    private boolean pending;

    private Dispatcher(MasfClient client) {
        this.client = client;
    }

    /**
     * Null until start has been called.
     */
    public static synchronized Dispatcher getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the dispatcher and its worker thread. Later calls are ignored,
     * even with another client.
     */
    static synchronized void start(MasfClient client) {
        if (instance == null) {
            instance = new Dispatcher(client);
            new WorkerThread("MasfDispatcher", instance).start();
        }
    }

    /**
     * Queues a request. It is sent with the others that come within a short
     * delay, or at once when immediate is true.
     */
    public void submit(ServiceRequest request, boolean immediate) {
        synchronized (queue) {
            queue.addElement(request);
            // OR-ed so that a later non-immediate request cannot clear a pending immediate one
            // before the batch is taken.
            this.immediate |= immediate;
            queue.notifyAll();
        }
    }

    public void run() {
        while (true) {
            Object[] batch;
            synchronized (queue) {
                // The loop guards against spurious wakeups and ignored interrupts.
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
                // A submit during this wait notifies and ends it early, so the batch is taken at
                // the first new request or after BATCH_DELAY, whichever comes first.
                if (!immediate) {
                    try {
                        queue.wait(BATCH_DELAY);
                    } catch (InterruptedException ignored) {
                    }
                }
                // Cleared under the same lock that takes the batch, so the flag belongs only to
                // requests not yet dispatched.
                immediate = false;
                batch = new Object[queue.size()];
                queue.copyInto(batch);
                queue.removeAllElements();
            }
            // Runs on this worker thread outside the lock, so submit never blocks while a batch is
            // being sent. The next batch waits until this one returns.
            new ScheduledTask(this, batch).run();
        }
    }

    public static MasfClient getClient(Dispatcher dispatcher) {
        return dispatcher.client;
    }

    public static boolean isPending(Dispatcher dispatcher) {
        return dispatcher.pending;
    }

    public static void setPending(Dispatcher dispatcher, boolean pending) {
        dispatcher.pending = pending;
    }
}

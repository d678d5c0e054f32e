/*
 * Combines several roles, each used by instances built through a different constructor. As a
 * command bar it keeps a stack of per-screen Command lists for a Displayable: beginDraw, drawEvent
 * and endDraw stage and publish commands, pushScreen and popScreen save and restore them, and
 * commandAction maps pressed Commands back to TextStyles for the listener. As a Runnable worker it
 * takes requests from shared queues, runs them, and retries or drops failures with a growing
 * delay. It also fetches resources through the dispatcher, routes actions through chained
 * confirmation prompts, and keeps a persisted install id, using commandMap and commandTargets as
 * lookup tables for whichever role an instance plays.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class RequestManager
        implements
        CommandListener,
        ResultListener,
        Listener,
        CommandHost,
        Runnable,
        Renderer,
        MemoryPressureListener,
        ComponentCache {
    /**
     * Queues scanned in array order by run; a lower index is always checked first, so its requests
     * are taken before those of later queues.
     */
    private Vector[] queues;

    /**
     * Receives the ResourceRequest built by onResult or onFailure; only the callback constructor
     * used in sendRecord sets it.
     */
    private RequestManager parent;

    /**
     * In command-bar use maps each TextStyle to its Command; in resource use maps request keys to
     * storage names. It is also the monitor that setError, handleResult and throwPendingError
     * synchronize and signal on.
     */
    private Hashtable commandMap;

    /**
     * The record a fetch was sent for; its key and version are reused when the server answers 304.
     */
    private ResourceRequest lastResponse;

    private TextInputScreen handler;

    private Displayable displayable;

    private BaseMidlet host;

    /**
     * Serves two guards: requestInstallId sends at most one request per instance, and
     * getSoftkeyLocation reads the softkey properties only once.
     */
    private boolean prefsLoaded;

    private long installId;

    /**
     * Persisted flag that a new install id must be requested. In command-bar use, beginDraw and
     * drawEvent also set it to mark staged commands, endDraw clears it, and checkCommitted throws
     * while it is set.
     */
    private boolean requestNewInstallId;

    /**
     * One Vector of Commands per pushed screen; the top one holds the commands currently added to
     * displayable.
     */
    private Stack screenStack;

    /**
     * Commands staged by drawEvent since the last beginDraw, which endDraw copies into the top
     * screen list.
     */
    private Vector pendingCommands;

    /**
     * The status passed with the first recorded error.
     */
    private int errorCode;

    /**
     * First error recorded by setError; later errors are ignored while it is set.
     */
    private Throwable pendingError;

    /**
     * Reverse and auxiliary lookups, depending on the role: Command to TextStyle, action or option
     * to confirmation entry, Integer key to TextStyle, or storage name to fetched bytes.
     */
    private Hashtable commandTargets;

    private static RequestManager defaultInstance;

    private static RequestManager sharedInstance;

    /**
     * Pause in milliseconds after each request, shared by every worker thread. It resets to 200 on
     * success and doubles on each failure up to 60000, so nine failures in a row reach the cap
     * (200, 400, ... 51200, then 60000).
     */
    private static int retryDelay = 200;

    public Listener listener;

    private MailController config;

    /**
     * Result of TextUtil.toBoolean on the ReverseSoftkeys property; when it is null,
     * getSoftkeyLocation returns 18 for every command.
     */
    private Boolean reverseSoftkeys;

    private boolean softkeysOnSide;

    /**
     * These static setters return the value they store, so a caller can assign and test in one
     * expression.
     */
    public static boolean setPrefsLoaded(final RequestManager manager, final boolean loaded) {
        manager.prefsLoaded = loaded;
        return loaded;
    }

    public static boolean setRequestNewInstallId(final RequestManager manager, final boolean request) {
        manager.requestNewInstallId = request;
        return request;
    }

    public static long setInstallId(final RequestManager manager, final long id) {
        manager.installId = id;
        return id;
    }

    /**
     * Starts a new command set by marking the bar uncommitted and dropping staged commands, so
     * endDraw replaces the screen's commands even when nothing is drawn in between.
     */
    public void beginDraw() {
        requestNewInstallId = true;
        pendingCommands.removeAllElements();
    }

    public RequestManager(final boolean flag) {
    }

    public RequestManager(final BlockRecordStore store) {
    }

    public Listener getListener() {
        return listener;
    }

    public static Hashtable getCommandTargets(final RequestManager manager) {
        return manager.commandTargets;
    }

    public static Hashtable getCommandMap(final RequestManager manager) {
        return manager.commandMap;
    }

    public static int getErrorCode(final RequestManager manager) {
        return manager.errorCode;
    }

    public static void savePrefsFor(final RequestManager manager) {
        manager.savePrefs();
    }

    /**
     * Reports a failed fetch to parent as status -1, which handleResult turns into a no-connection
     * error.
     */
    public void onFailure(final ServiceRequest request, final Exception error) {
        final ResourceRequest result = new ResourceRequest();
        result.status = -1;
        parent.handleResult(result);
    }

    /**
     * Only index 0 triggers eviction; other indices are ignored.
     */
    public final void onMemoryPressure(final BlockRecordStore store, final int index) {
        if (index == 0) {
            store.evictUnreferencedBlocks();
        }
    }

    /**
     * Looks up the id in this order: cached field, persisted StoreRegistry value, the InstallId
     * header of HttpResource, and finally a server request, where 0 at a step means not found.
     * While requestNewInstallId is set it goes straight to requesting and returns whatever
     * installId holds then, which is 0 once requestInstallId has cleared it.
     */
    public synchronized long getInstallId() {
        if (requestNewInstallId) {
            requestInstallId();
        } else {
            if (installId == 0L) {
                installId = StoreRegistry.getLong("InstallId", 0L);
            }
            if (installId == 0L) {
                loadInstallId();
            }
            if (installId == 0L) {
                requestInstallId();
            }
        }
        return installId;
    }

    /**
     * Parses the header as hex and persists it on success; a missing or unparsable header leaves
     * installId at 0.
     */
    private synchronized void loadInstallId() {
        final String value = HttpResource.getInstance().getHeader("InstallId");
        if (value != null) {
            try {
                installId = MailController.parseHexLong(value);
                savePrefs();
                return;
            } catch (NumberFormatException ignored) {
            }
        }
        installId = 0L;
    }

    /**
     * Sends at most one g:c request per instance, and only once a Dispatcher exists. The flag and
     * a zeroed id are saved before submitting, so if no reply arrives, the private constructor
     * requests again on the next start.
     */
    private synchronized void requestInstallId() {
        if (!prefsLoaded) {
            final Dispatcher dispatcher = Dispatcher.getInstance();
            if (dispatcher != null) {
                prefsLoaded = true;
                requestNewInstallId = true;
                installId = 0L;
                savePrefs();
                final ServiceRequest request = new ServiceRequest("g:c", 0);
                request.callback = new Theme(this);
                dispatcher.submit(request, false);
            }
        }
    }

    /**
     * Writes both keys before a single commit.
     */
    private void savePrefs() {
        StoreRegistry.putLong("InstallId", installId);
        StoreRegistry.putBoolean("RequestNewInstallId", requestNewInstallId);
        HttpResource.getInstance().getParent().commit();
    }

    public void clear() {
        commandTargets.clear();
    }

    // No key routes commands through this table, so there is no key to report.
    public Integer getValue() {
        return null;
    }

    public TextStyle get(final Integer key) {
        return (TextStyle) commandTargets.get(key);
    }

    public void setListener(final Listener newListener) {
        listener = newListener;
    }

    /**
     * Creates a worker for run with no command tables or screen stack.
     */
    public RequestManager(final Vector[] requestQueues) {
        queues = requestQueues;
    }

    /**
     * A null screen is rejected after the tables are made but before any other field is set; the
     * screen then gets this instance as its alternate listener.
     */
    public RequestManager(final Listener newListener, final MailController controller,
                          final TextInputScreen screen) {
        commandMap = new Hashtable();
        commandTargets = new Hashtable();
        if (screen == null) {
            throw new NullPointerException();
        }
        listener = newListener;
        config = controller;
        handler = screen;
        screen.setListenerAlt(this);
    }

    public RequestManager(final MailController controller) {
        config = controller;
        commandMap = new Hashtable();
        commandTargets = new Hashtable();
    }

    /**
     * Callback instance for one fetch: previous supplies key and version for a 304 reply, and
     * target receives the result. owner is not stored.
     */
    public RequestManager(final RequestManager owner, final ResourceRequest previous, final RequestManager target) {
        lastResponse = previous;
        parent = target;
    }

    /**
     * Command-bar instance: registers as the screen's CommandListener and pushes an empty command
     * list, so a list exists before the first endDraw.
     */
    public RequestManager(final BaseMidlet midlet, final Displayable screen) {
        commandMap = new Hashtable();
        commandTargets = new Hashtable();
        screenStack = new Stack();
        pendingCommands = new Vector();
        prefsLoaded = false;
        requestNewInstallId = false;
        host = midlet;
        displayable = screen;
        screen.setCommandListener(this);
        pushScreen();
    }

    public RequestManager(final boolean first, final boolean second) {
        commandTargets = new Hashtable();
    }

    /**
     * Lazily creates the install-id instance under the class lock, so concurrent callers get the
     * same object.
     */
    public static synchronized RequestManager getInstance() {
        if (defaultInstance == null) {
            defaultInstance = new RequestManager();
        }
        return defaultInstance;
    }

    private static synchronized RequestManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new RequestManager(false);
        }
        return sharedInstance;
    }

    /**
     * Throws while commands staged by beginDraw or drawEvent have not been published by endDraw,
     * and also while a new install id is pending, since both use the same flag.
     */
    private void checkCommitted() {
        if (requestNewInstallId) {
            throw new RuntimeException("Changes to MidpCommandBar were not committed.");
        }
    }

    /**
     * Resumes an install-id request whose flag was persisted as set.
     */
    private RequestManager() {
        requestNewInstallId = StoreRegistry.getBoolean("RequestNewInstallId", false);
        if (requestNewInstallId) {
            requestInstallId();
        }
    }

    private Vector currentCommandList() {
        return (Vector) screenStack.peek();
    }

    /**
     * Publishes only when beginDraw or drawEvent ran since the last publish: it removes the top
     * list's Commands from the screen, copies the staged ones in and adds them. Removal needs the
     * same Command objects that were added, which is why drawEvent caches one Command per
     * TextStyle.
     */
    public void endDraw() {
        if (requestNewInstallId) {
            final Vector current = currentCommandList();
            removeAllCommands(current, displayable);
            current.removeAllElements();
            copyCommands(pendingCommands, current);
            addAllCommands(current, displayable);
            requestNewInstallId = false;
        }
    }

    /**
     * Needs at least two lists on the stack, or the peek after pop throws. Restores the previous
     * screen's commands and reloads them into the staging list.
     */
    public void popScreen() {
        checkCommitted();
        final Vector top = currentCommandList();
        removeAllCommands(top, displayable);
        screenStack.pop();
        final Vector previous = currentCommandList();
        addAllCommands(previous, displayable);
        pendingCommands.removeAllElements();
        copyCommands(previous, pendingCommands);
    }

    /**
     * Hides the current screen's commands and starts an empty list, which stays empty on the
     * display until an endDraw publishes into it.
     */
    public void pushScreen() {
        checkCommitted();
        final Vector commands = new Vector();
        if (!screenStack.isEmpty()) {
            removeAllCommands(currentCommandList(), displayable);
        }
        screenStack.push(commands);
        pendingCommands.removeAllElements();
    }

    /**
     * Maps a status to an IOException message: a positive status first goes to
     * MailController.prepareCanvas and then reports an unexpected server error, while zero and
     * negative mean no connection. The exception is thrown and caught here only to pass it to
     * setError with the status.
     */
    private void failWith(final int status) {
        try {
            if (status > 0) {
                MailController.prepareCanvas(config, status);
                final String message = MailController.getUnexpectedServerError();
                throw new IOException(message);
            } else {
                final String message = MailController.getNoConnectionError();
                throw new IOException(message);
            }
        } catch (IOException e) {
            setError(e, status);
            return;
        }
    }

    /**
     * Removes the request under its queue's lock, then asks the client to queue save operations if
     * it still counts the request as pending.
     */
    private static void finishRequest(final Request request) {
        synchronized (request.queue) {
            request.queue.removeElement(request);
        }
        if (request.client.isPending(request)) {
            request.client.queueSaveOps();
        }
    }

    /**
     * Worker loop that never returns; several threads may run it over the same queues.
     */
    public void run() {
        while (true) {
            final Vector[] queueList = queues;
            Request request;
            // Scanning runs under queueMonitor, so finding nothing and starting to wait cannot
            // miss a notifyAll made under the same monitor.
            synchronized (MailClient.queueMonitor) {
                request = null;
                while (true) {
                    for (int queueIndex = 0; queueIndex < queueList.length; ++queueIndex) {
                        final Vector queue = queueList[queueIndex];
                        synchronized (queue) {
                            for (int index = 0; index < queue.size(); ++index) {
                                final Request candidate = (Request) queue.elementAt(index);
                                // Setting running under the queue lock keeps other workers from
                                // taking the same request.
                                if (!candidate.running) {
                                    candidate.running = true;
                                    request = candidate;
                                    break;
                                }
                            }
                        }
                        if (request != null) {
                            break;
                        }
                    }
                    if (request != null) {
                        break;
                    }
                    // After a notifyAll it rescans all queues from the first.
                    try {
                        MailClient.queueMonitor.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            final Vector items = request.queue;
            final MailClient client = request.client;
            boolean succeeded = false;
            boolean retry;
            String reason;
            try {
                request.execute();
                succeeded = true;
                retry = false;
                reason = null;
            } catch (CodedIOException e) {
                // Code -2 is reported as storage full and any other code as a write error; neither
                // is retried.
                reason = (e.code != -2) ? "Write Error" : "Storage Full";
                retry = false;
            } catch (IOException e) {
                final String className = e.getClass().getName();
                reason = e.getMessage();
                // Only requests from MailClient.requestQueue are retried after an I/O failure, and
                // some of the messages below turn that off.
                retry = (items == MailClient.requestQueue);
                // Messages are compared with != against these literals, so they match only when
                // the thrower used the same literal string. Redirect and security messages keep
                // their text and the retry value set above.
                if (reason != "Maximum redirects reached." && reason != "Invalid redirect."
                        && reason != "The connection is not end-to-end secure.") {
                    if (reason != "Server Error" && reason != "Unexpected Response") {
                        if (reason != "Unbalanced markup") {
                            // A CertificateException is recognised by class name; any other
                            // unlisted message becomes Network Error and keeps the retry value.
                            if (!className.equals("javax.microedition.pki.CertificateException")) {
                                reason = "Network Error";
                            } else {
                                reason = "Certificate Error";
                            }
                        } else {
                            retry = false;
                            reason = "Conversation Cannot Be Displayed";
                        }
                    } else {
                        retry = false;
                    }
                }
            } catch (SecurityException e) {
                retry = false;
                reason = "Network Access Denied";
            } catch (RuntimeException ignored) {
                retry = false;
                reason = "Client Error";
            } catch (OutOfMemoryError e) {
                retry = false;
                reason = "Out of Memory";
                // Out of memory also asks StoreRegistry to release memory before the next request.
                StoreRegistry.releaseMemory();
            } catch (Error e) {
                retry = false;
                reason = "Client Error";
            }
            if (!succeeded) {
                // A retried request stays in its queue; clearing running and notifying lets a
                // waiting worker pick it up again.
                if (retry) {
                    synchronized (request.queue) {
                        request.running = false;
                    }
                    synchronized (MailClient.queueMonitor) {
                        MailClient.queueMonitor.notifyAll();
                    }
                } else {
                    // A dropped send attaches the failure reason to its draft through
                    // replaceDraftWithText before the request is removed.
                    if (request.isSend()) {
                        client.replaceDraftWithText(request.draft, null, reason);
                    }
                    finishRequest(request);
                    client.logEventDetail("Dropped request (reason: {0}): {1}", reason, request);
                }
                // Failures of pending-queue requests are reported to the client whether or not
                // they are retried.
                if (items == MailClient.pendingQueue) {
                    client.notifyError(reason);
                }
                retryDelay = Math.min(retryDelay * 2, 60000);
            } else {
                finishRequest(request);
                retryDelay = 200;
            }
            // Every request, successful or not, is followed by this pause, so even a success waits
            // 200 ms.
            try {
                Thread.sleep(retryDelay);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Keeps the first error and its code; notify still wakes a thread in throwPendingError when an
     * error is already stored.
     */
    private void setError(final Throwable error, final int code) {
        synchronized (commandMap) {
            if (pendingError == null) {
                pendingError = error;
                errorCode = code;
            }
            commandMap.notify();
        }
    }

    /**
     * Blocks while fetches are still listed in commandMap and no error has arrived, then rethrows
     * the first error unchecked. With an empty map and no error it returns at once.
     */
    public void throwPendingError() {
        synchronized (commandMap) {
            while (!commandMap.isEmpty() && pendingError == null) {
                try {
                    commandMap.wait();
                } catch (InterruptedException ignored) {
                }
            }
            if (pendingError != null) {
                throw rethrowUnchecked(pendingError);
            }
        }
    }

    /**
     * A null style removes the key, so no stored value is ever null.
     */
    public void put(final Integer key, final TextStyle style) {
        if (style == null) {
            commandTargets.remove(key);
        } else {
            commandTargets.put(key, style);
        }
    }

    /**
     * Stages a command for the next endDraw. One Command is created per TextStyle and reused, with
     * a reverse entry in commandTargets for commandAction; a null style throws
     * NullPointerException.
     */
    public void drawEvent(final TextStyle style) {
        if (style != null) {
            requestNewInstallId = true;
            pendingCommands.ensureCapacity(pendingCommands.size() + 1);
            Command command = (Command) commandMap.get(style);
            if (command == null) {
                command =
                        new Command(style.label,
                                style.type,
                                style.priority);
                commandMap.put(style, command);
                commandTargets.put(command, style);
            }
            pendingCommands.addElement(command);
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Returns a placement code that depends on the command type, on whether ReverseSoftkeys is
     * true, and on landscape, which counts only when SoftkeysOnSideInLandscape is set and the
     * screen is wider than tall. Other types and a missing ReverseSoftkeys give 18. For example, a
     * cancel command in portrait returns 33 when not reversed and 36 when reversed.
     */
    public int getSoftkeyLocation(final TextStyle style) {
        if (style != null) {
            checkCommitted();
            if (!prefsLoaded) {
                reverseSoftkeys =
                        TextUtil.toBoolean(host.getProperty("ReverseSoftkeys"));
                softkeysOnSide =
                        TextUtil.parseBoolean(host.getProperty("SoftkeysOnSideInLandscape"), false);
                prefsLoaded = true;
            }
            if (reverseSoftkeys == null) {
                return 18;
            }
            final boolean reversed = reverseSoftkeys;
            boolean landscape = false;
            if (softkeysOnSide) {
                int wide = 0;
                if (displayable.getWidth() > displayable.getHeight()) {
                    wide = 1;
                }
                landscape = (wide != 0);
            }
            final int type = style.type;
            if (type == TextStyle.okType) {
                if (landscape) {
                    return (!reversed) ? 12 : 36;
                }
                return (!reversed) ? 36 : 33;
            }
            if (type == TextStyle.backType
                    || type == TextStyle.exitType
                    || type == TextStyle.cancelType) {
                if (landscape) {
                    return (!reversed) ? 36 : 12;
                }
                return (!reversed) ? 33 : 36;
            }
            return 18;
        } else {
            throw new NullPointerException("command parameter may not be null");
        }
    }

    /**
     * Runs under the host's display lock. A Command not made by drawEvent gets a TextStyle built
     * from its label, type and priority, registered both ways, so the same Command maps to the
     * same style next time.
     */
    public void commandAction(final Command command, final Displayable source) {
        synchronized (host.getDisplayLock()) {
            checkCommitted();
            TextStyle style = (TextStyle) commandTargets.get(command);
            if (style == null) {
                final int type = command.getCommandType();
                final String label = command.getLabel();
                final int priority = command.getPriority();
                style = TextStyle.create(label, type,
                        priority);
                commandMap.put(style, command);
                commandTargets.put(command, style);
            }
            if (listener != null) {
                listener.onCommand(style, source);
            }
        }
    }

    /**
     * Routes an action through the confirmation chain stored by addConfirmation. An action equal
     * to the entry's parent starts dispatch at that entry, and one equal to its cancelItem starts
     * at the next entry (peer); when no entry applies, the parent goes to the listener. An action
     * with an entry that is neither of these is dropped, and actions with no entry go straight to
     * the listener.
     */
    public void onCommand(final TextStyle action, final Object argument) {
        final TextInputScreen target = (TextInputScreen) commandTargets.get(action);
        if (target != null) {
            if (action == target.parent) {
                if (!dispatchHandler(target, argument)) {
                    listener.onCommand(target.parent, argument);
                }
            } else if (action == target.cancelItem) {
                if (!dispatchHandler(target.peer, argument)) {
                    listener.onCommand(target.parent, argument);
                }
            }
        } else {
            listener.onCommand(action, argument);
        }
    }

    /**
     * Builds the result from the reply status. 304 reuses key and version from lastResponse; 200
     * reads key and version, skips an int and leaves the stream at the body; any other status
     * keeps only the status. A read failure becomes -1.
     */
    public void onResult(final ServiceRequest request, final EncodedStream response) {
        final ResourceRequest result = new ResourceRequest();
        switch (result.status = response.headerFlags) {
            case 304: {
                result.requestKey = lastResponse.requestKey;
                result.version = lastResponse.version;
                break;
            }
            case 200: {
                try {
                    final InputStream in = response.openDecodedStream();
                    final DataInputStream data = new DataInputStream(in);
                    result.requestKey = data.readUTF();
                    result.version = data.readUTF();
                    data.readInt();
                    result.body = in;
                } catch (IOException e) {
                    result.status = -1;
                }
                break;
            }
        }
        parent.handleResult(result);
    }

    /**
     * Encodes the fetch as byte 1, key (empty string when null), version, resource name, type
     * byte, and then options only when non-empty. Each request gets its own callback instance that
     * remembers record and target, and an IOException from the in-memory streams is rethrown
     * unchecked.
     */
    public static void sendRecord(final ResourceRequest record, final RequestManager target) {
        try {
            final RequestManager shared = getSharedInstance();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(1);
            final String key = record.requestKey;
            final String version = record.version;
            final String keyOrEmpty = (key != null) ? key : "";
            out.writeUTF(keyOrEmpty);
            out.writeUTF(version);
            out.writeUTF(record.resourceName);
            out.writeByte(record.resourceType);
            if (record.options != null && record.options.length() > 0) {
                out.writeUTF(record.options);
            }
            out.close();
            bytes.close();
            final ServiceRequest request = new ServiceRequest("g:r", 0, bytes.toByteArray());
            request.callback = new RequestManager(shared, record, target);
            Dispatcher.getInstance().submit(request, false);
        } catch (IOException e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * On 200, builds the version as a UTF prefix followed by what MailController.addChild writes
     * from the body, and stores it under the name mapped from the request key. Removing that key
     * from commandMap is what lets throwPendingError stop waiting. Any other status and any
     * failure become a pending error.
     */
    public void handleResult(final Object result) {
        final ResourceRequest response = (ResourceRequest) result;
        try {
            try {
                final int status = response.status;
                if (status == 200) {
                    final String key = response.requestKey;
                    final String version = response.version;
                    final InputStream body = response.body;
                    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    final DataOutputStream out = new DataOutputStream(bytes);
                    out.writeUTF(version);
                    MailController.addChild(body, out);
                    final byte[] data = bytes.toByteArray();
                    // A key that is not listed stores nothing.
                    final String name = (String) commandMap.remove(key);
                    if (name != null) {
                        // The bytes go into commandTargets only when the name is already a key
                        // there, but they always go to the session's root storage.
                        if (commandTargets.containsKey(name)) {
                            commandTargets.put(name, data);
                        }
                        final RecordStorage storage = config.session.getRoot();
                        if (storage instanceof BlockRecordStore) {
                            ((BlockRecordStore) storage).putRecord(data, name,
                                    MailController.cacheKeyOf(config));
                        } else {
                            storage.store(data, name);
                        }
                    }
                } else {
                    failWith(status);
                }
            } catch (ResponseException e) {
                failWith(e.status);
            } catch (IOException ignored) {
                failWith(-1);
            } catch (Throwable e) {
                setError(e, -1);
            }
        } finally {
            synchronized (commandMap) {
                commandMap.notify();
            }
        }
    }

    /**
     * Registers a confirmation for action. A context requires config, because dispatchHandler
     * checks it with config.checkCondition, and at least one of first and second is needed;
     * otherwise a RuntimeException is thrown. A further registration for the same action is
     * appended at the end of the peer chain, and first and second map to the new entry.
     */
    public void addConfirmation(final TextStyle action,
                               final String label,
                               final Object context,
                               final TextStyle first,
                               final TextStyle second) {
        if (context == null || config != null) {
            if (first != null || second != null) {
                final TextInputScreen created =
                        new TextInputScreen(action,
                                label,
                                context,
                                first,
                                second);
                final TextInputScreen existing = (TextInputScreen) commandTargets.get(action);
                if (existing == null) {
                    commandTargets.put(action, created);
                } else {
                    TextInputScreen last = existing;
                    while (last.peer != null) {
                        last = last.peer;
                    }
                    last.peer = created;
                }
                if (first != null) {
                    commandTargets.put(first, created);
                }
                if (second != null) {
                    commandTargets.put(second, created);
                }
            } else {
                throw new RuntimeException();
            }
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Uses the first entry in the chain whose context is null or satisfied by config, returning
     * false when none is. Shows the localized label in one of three ways: an item list that also
     * records cancelItem in the handler's saved state under the argument's key, a reset with
     * cancelItem, or a cancel with submitItem, which must then be present.
     */
    private boolean dispatchHandler(TextInputScreen target, final Object argument) {
        while (target != null) {
            if (target.context == null || config.checkCondition(target.context)) {
                break;
            }
            target = target.peer;
        }
        if (target == null) {
            return false;
        }
        final String label = target.label;
        final String text = (config != null) ? config.localize(label) : label;
        if (target.items != null) {
            handler.submitItems(text, target.items, target.submitItem);
            if (argument instanceof ComponentCache) {
                final Integer value = ((ComponentCache) argument).getValue();
                final ComponentCache saved = handler.getSavedState();
                if (saved != null) {
                    saved.put(value, target.cancelItem);
                }
            }
        } else if (target.cancelItem != null) {
            handler.handleReset(text, target.cancelItem);
        } else {
            if (target.submitItem == null) {
                throw new RuntimeException();
            }
            handler.handleCancel(text, target.submitItem);
        }
        return true;
    }

    /**
     * Appends in order without clearing destination first.
     */
    private static void copyCommands(final Vector source, final Vector destination) {
        for (int size = source.size(), index = 0; index < size; ++index) {
            destination.addElement(source.elementAt(index));
        }
    }

    private static void addAllCommands(final Vector commands,
                                       final Displayable screen) {
        for (int size = commands.size(), index = 0; index < size; ++index) {
            screen.addCommand((Command) commands.elementAt(index));
        }
    }

    private static void removeAllCommands(final Vector commands,
                                          final Displayable screen) {
        for (int size = commands.size(), index = 0; index < size; ++index) {
            screen.removeCommand((Command) commands.elementAt(index));
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        // The cast to T is unchecked, so any throwable, checked or not, leaves here unchanged; the
        // RuntimeException return type lets callers write throw rethrowUnchecked(e).
        throw (T) thrown;
    }
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/*
 * The mail services of the MASF channel (the channel's framing is at the top of
 * Dispatcher.java). Numbers are big-endian, UTF is DataOutputStream.writeUTF,
 * bool is one byte (0 or 1).
 *
 * Every payload starts with:
 *     UTF    account           the account's address, user@domain
 *     UTF    session           the session that "m:login" gave ("" in "m:login")
 *
 * Answer status: 200, data as given below. 401: the session is unknown (the
 * client asks to sign in again). 404: the conversation, message, contact or
 * attachment is not there. 400: "m:send" with an invalid recipient. 415: the
 * attachment cannot be shown. Any other status: the service failed.
 *
 * Layouts used by several services:
 *   ROWS      (WrappedText.writeNames) int32 n ; n x { int32 m ; m x UTF }
 *   CONV      a conversation as listed:
 *             int64 id ; UTF participants ; UTF subject ; UTF snippet ;
 *             UTF time (as shown) ; int64 time (ms since 1970) ; int32 messageCount ;
 *             bool hasAttachment ; bool unread ; bool starred ; bool inInbox ;
 *             bool inSpam ; bool inTrash ; bool muted
 *   MSG       a message:
 *             int64 id ; UTF sender (as shown) ; UTF recipients (as shown) ;
 *             UTF time (as shown) ; bool hasAttachment ; bool unread ; bool starred ;
 *             bool inSpam ; ROWS attachments, one row { name ; MIME type ; attachment id }
 *             each ; bool hasBody ; [ BODY ] ; UTF the addresses that a reply goes to (the
 *             sender's, or the recipients' of the account's own message) ; UTF the addresses of
 *             sender, recipients and cc less the account's own ; UTF from ; UTF to ; UTF cc
 *             (the headers in full, "" none) ; UTF subject ; UTF date (in full)
 *   BODY      int32 n ; n bytes of UTF-8 text in which only <a href="URL">text</a>
 *             is markup and &amp; &lt; &gt; &quot; &apos; &#N; &#xN; are entities
 *             (outside the markup: the URL is given as it stands).
 *             A body that the server cuts ends with a link to "fetchall", which
 *             asks for the whole text.
 *   CONTACTS  (MailRecipient.writeArray) int32 n ; n x { int32 1 ; int64 id ;
 *             bool hasName ; [ UTF name ] ; int32 k ; k x FIELD }, the last contact first
 *   FIELD     (ContactField.write) int32 1 ; int32 type (0 phone, 1 mobile, 2 pager,
 *             3 fax, 4 title, 5 company, 6 address, 7 email, 8 im, 9 note, 10 unknown) ;
 *             UTF label ; UTF value ; UTF url ("tel:...", "mailto:...", "" none) ;
 *             bool hasExtra ; [ UTF extra ]
 *   IMAGE     int32 n ; n bytes of a PNG, JPEG or GIF image (n = 0: none)
 *   VIEW      UTF view ; UTF text. view: inbox, star, chats, drafts, sent, all,
 *             spam, trash (text ""), label (text: the label), search (text: the query)
 *
 * The services:
 *   "m:login"    Payload: UTF password ; UTF captchaToken ("" none) ; UTF captchaAnswer ;
 *                UTF locale ; UTF level ("L1", "L2" for the Gmail domains).
 *                Answer: uint8 0 ; UTF session ; UTF address         signed in
 *                        uint8 1 ; UTF message                         refused; the message is shown
 *                        uint8 2 ; UTF message ; UTF captchaToken ; IMAGE   the letters of the
 *                                  image are asked for; the next "m:login" carries the token and the answer
 *   "m:list"     Payload: VIEW ; int32 offset ; int32 count.
 *                Answer: int32 total ; int32 unread (conversations of the view) ;
 *                int32 n ; n x CONV, newest first, starting at offset, n <= count.
 *   "m:counts"   Payload: int32 n ; n x VIEW.
 *                Answer: n x { int32 total ; int32 unread ; int64 newest (the time of its newest
 *                conversation, -1 none) } ;
 *                int32 k ; k x { UTF label ; int32 total ; int32 unread }, the account's labels ;
 *                UTF version ; UTF url (the newest version of the app and its download address
 *                when the client's, as its MASF client-info gives it, is older; else "" "") ;
 *                bool supported (false: the client's version is no longer served).
 *   "m:conv"     Payload: int64 conversationId ; bool markRead.
 *                Answer: CONV (as it is once read, when markRead) ; int32 n ; n x MSG, oldest
 *                first; the unread messages (before reading) and the newest one have their BODY.
 *   "m:msg"      Payload: int64 messageId ; bool whole.
 *                Answer: MSG with its BODY, not cut when whole.
 *   "m:act"      Payload: int64 conversationId ; int64 messageId (0: the conversation) ;
 *                UTF action ; bool inTrash ; bool inSpam (where the conversation was).
 *                Actions: archive, "Move to Inbox", star, unstar, read, unread, spam,
 *                notspam, trash, untrash, mute, unmute (the undo of mute: back to the Inbox).
 *                Star, unstar, read and unread touch one
 *                message when messageId is not 0. Trash on a conversation in Trash or
 *                Spam deletes it forever. Answer: empty.
 *   "m:send"     Payload: int32 kind (0 new, 1 reply, 2 reply to all, 3 forward) ; UTF to ;
 *                UTF cc ; UTF bcc ; UTF subject ; UTF body ; int64 written (ms) ;
 *                UTF conversationSubject ; bool inTrash ; bool inSpam ;
 *                int64 repliedMessageId (0 none) ; ROWS attachments to forward (rows of MSG).
 *                The message joins the conversation of the replied-to message (whose
 *                subject is conversationSubject; a conversation in Trash or Spam comes back
 *                to the Inbox); an empty subject becomes conversationSubject.
 *                Answer: int64 messageId. 400: a recipient is not a valid address.
 *   "m:contacts" Payload: UTF filter ("": all) ; bool mostContacted. Answer: CONTACTS, those
 *                whose name, address or number holds each word of the filter, by name; when
 *                mostContacted, only those that the account's conversations hold, the contacts
 *                in the most conversations first.
 *   "m:contact"  Payload: int64 contactId ; int32 width ; int32 height (the photo's room).
 *                Answer: CONTACTS (that one) ; IMAGE photo.
 *   "m:att"      Payload: int64 messageId ; UTF attachmentId ; int32 width ; int32 height ;
 *                bool whole. Answer: uint8 1 ; IMAGE (fitted to width x height unless whole)
 *                or uint8 2 ; BODY (the text, cut unless whole). 415: it cannot be shown.
 */

/**
 * <p>One mail account: signs in, lists the views, opens conversations,
 * applies actions, sends mail and keeps the mobile drafts and the queued
 * actions and sends across a restart. Each piece of work is a {@link Request}
 * in one of the queues that the {@link RequestManager} worker runs; each goes
 * to the server through the MASF {@link Dispatcher}, and the results reach the
 * UI through the account's {@link MailListener} listeners.</p>
 *
 * <p>Records: "mail.ID.session" (UTF session ; UTF address), "mail.ID.ops"
 * (int32 n ; n x Request.write), "mail.ID.drafts" (int32 n ; n x { int32 kind ;
 * UTF to ; UTF cc ; UTF bcc ; UTF subject ; UTF body ; int64 time }) and
 * "mail.ID.contacts" (CONTACTS), ID being the account id.</p>
 */
public final class MailClient {
    /** The monitor of the queues: add a request, then notifyAll. */
    public static final Object queueMonitor = new Object();
    /** The requests that the user waits for; their errors are shown. */
    public static final Vector pendingQueue = new Vector();
    /** The actions and sends: kept across a restart and tried again until the server has them. */
    public static final Vector requestQueue = new Vector();
    /**
     * Private: only enqueue, queueSave and dispose reach it, unlike the two public queues.
     */
    private static final Vector backgroundQueue = new Vector();
    private static boolean started;

    /**
     * The number of conversations asked for per m:list. The offset is the number already listed,
     * so the second page asks for offset 20, count 20.
     */
    private static final int PAGE = 20;
    /**
     * The limit per call, in ms: two minutes. An answer later than that is lost, and the call
     * fails with "No answer".
     */
    private static final long TIMEOUT = 120000;

    private final BaseMidlet midlet;
    private final int id;
    private final StreamSource network;
    private final String user;
    private final String domain;
    private final String locale;
    private final String level;
    /**
     * The session from m:login; null means signed out. It is cleared at the start of each sign-in
     * and on a 401.
     */
    private String token;
    /**
     * Set by a 401 and cleared by the next sign-in. While it is set, notifyError shows nothing,
     * since the sign-in form is already being asked for.
     */
    private boolean refused;
    /**
     * Starts as user@domain. The address in m:login's answer or in the session record replaces it.
     */
    private String address;
    /**
     * The view asked for while signed out. The queued sign-in lists it, and a successful sign-in
     * clears it.
     */
    private MailFolder signInFolder;
    private MailListener listener;
    private MailListener draftListener;
    private ErrorCallback logger;
    private final Vector mobileDrafts = new Vector();
    // MailFolder -> Vector of MailConversation, as listed
    private final Hashtable listings = new Hashtable();
    // label name -> MailFolder
    private final Hashtable labelFolders = new Hashtable();
    // message id -> MailConversation that holds it
    private final Hashtable holders = new Hashtable();
    // conversation id -> its Message[] as last fetched
    private final Hashtable fetched = new Hashtable();
    // conversation ids new in the Inbox, and message ids that arrived with them
    private final Hashtable arrived = new Hashtable();
    /**
     * message id -> Message: the unread messages of arrived conversations. notifyNewMessage takes
     * each one out once.
     */
    private final Hashtable unseen = new Hashtable();
    // filter -> MailRecipient[]
    private final Hashtable contacts = new Hashtable();

    public MailClient(BaseMidlet midlet, int id, StreamSource network, String user, String domain, String locale,
            String level) {
        this.midlet = midlet;
        this.id = id;
        this.network = network;
        this.user = user;
        this.domain = domain;
        this.locale = locale;
        this.level = level;
        this.address = user + "@" + domain;
        // One worker serves every account. started is set under queueMonitor so that accounts made
        // at the same moment start it only once. RequestManager gets the queues in the order
        // pending, background, request.
        synchronized (queueMonitor) {
            if (!started) {
                started = true;
                new WorkerThread("MailRequests",
                        new RequestManager(new Vector[] { pendingQueue, backgroundQueue, requestQueue })).start();
            }
        }
    }

    public void setCallback(ErrorCallback logger) {
        this.logger = logger;
    }

    /** The listener of the outbox and the mobile drafts. */
    public void setStoreListener(MailListener listener) {
        this.draftListener = listener;
    }

    /** The listener of everything else shown. */
    public void setUiListener(MailListener listener) {
        this.listener = listener;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return user;
    }

    public String getAccountAddress() {
        return address;
    }

    public String getAccountDomain() {
        return domain;
    }

    public boolean isAuthenticated() {
        return token != null;
    }

    /** true when the phone has a network to reach the server. */
    public boolean isOnline() {
        // A network type of 0 stands for no network.
        return network.getNetworkType() != 0;
    }

    /** true when no action or send of this account waits for the server. */
    public boolean isReady() {
        // requestQueue holds the work of every account, so only this account's requests count.
        synchronized (requestQueue) {
            for (int i = 0; i < requestQueue.size(); i++) {
                if (((Request) requestQueue.elementAt(i)).client == this) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- the queues

    private void enqueue(Request request) {
        Vector queue;
        // Checked first: an action or a send goes to requestQueue even when it is also a
        // background request, so it is kept and tried again.
        if (request.isAction() || request.isSend()) {
            queue = requestQueue;
        } else if (request.isBackground()) {
            queue = backgroundQueue;
        } else {
            queue = pendingQueue;
        }
        // isPending reads this back to tell the kept requests from the others.
        request.queue = queue;
        synchronized (queue) {
            queue.addElement(request);
        }
        // notifyAll needs queueMonitor to be held. The element is added before this, so a woken
        // waiter finds it.
        synchronized (queueMonitor) {
            queueMonitor.notifyAll();
        }
    }

    /** true for a request that the store keeps: its end changes the record of queued work. */
    public boolean isPending(Request request) {
        return request.queue == requestQueue;
    }

    /** Queues the saving of the queued actions and sends, unless a save is already waiting. */
    public void queueSaveOps() {
        queueSave(Request.SAVE_OPS);
    }

    private void queueSave(Object type) {
        synchronized (backgroundQueue) {
            for (int i = 0; i < backgroundQueue.size(); i++) {
                Request waiting = (Request) backgroundQueue.elementAt(i);
                // A save that is already running may have read the state before this change. Only
                // a save not yet started makes a new one needless.
                if (waiting.client == this && waiting.type == type && !waiting.running) {
                    return;
                }
            }
        }
        enqueue(new Request(this, type));
    }

    private Request newRequest(Object type, MailFolder folder) {
        Request request = new Request(this, type);
        request.folder = folder;
        return request;
    }

    public void logEvent(String format, Object value) {
        logEventDetail(format, String.valueOf(value), null);
    }

    public void logEventDetail(String format, String value, Request request) {
        // Only the first {0} and the first {1} are replaced, and a null request shows as "null".
        // For example, logEvent("sent {0}", 3) prints "sent 3".
        String text = replace(replace(format, "{0}", value), "{1}", String.valueOf(request));
        System.out.println(text);
    }

    private static String replace(String text, String key, String value) {
        int at = text.indexOf(key);
        // replace("a{0}b", "{0}", "x") gives "axb"; text without the key comes back unchanged.
        return at < 0 ? text : text.substring(0, at) + value + text.substring(at + key.length());
    }

    private static String nonNull(String text) {
        return text != null ? text : "";
    }

    /** The UI shows a status text while a request that the user asked for runs. */
    public void notifyStarted(Request request) {
        // Background requests run without a status text, so their start and end reach no listener.
        if (!request.isBackground()) {
            listener.requestStarted(this, request, subjectOf(request));
        }
    }

    public void notifyCompleted(Request request) {
        if (!request.isBackground()) {
            listener.requestEnded(this, request, subjectOf(request));
        }
    }

    /**
     * Returns the first of folder, conversation, message and contact that is set, else the terms,
     * which may be null.
     */
    private static Object subjectOf(Request request) {
        if (request.folder != null) {
            return request.folder;
        } else if (request.conversation != null) {
            return request.conversation;
        } else if (request.message != null) {
            return request.message;
        } else if (request.contact != null) {
            return request.contact;
        }
        return request.terms;
    }

    /** Shows the user why a request failed. */
    public void notifyError(String reason) {
        // a request that the server refused for want of a session is no connection error: the sign-in form asks
        if (!refused) {
            listener.showErrorMessage(this, reason);
        }
    }

    // ---------------------------------------------------------------- the server

    private static final class Answer implements ResultListener {
        boolean done;
        int status;
        byte[] data;
        Exception error;

        /**
         * Synchronized with the wait in call, so done and the data are seen together. The stream
         * is read to its end. Any failure is kept in error and done is still set, so the waiting
         * call always wakes.
         */
        public synchronized void onResult(ServiceRequest connection, EncodedStream frame) {
            try {
                status = frame.headerFlags;
                InputStream in = frame.openDecodedStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                for (int n; (n = in.read(chunk, 0, chunk.length)) > 0;) {
                    bytes.write(chunk, 0, n);
                }
                data = bytes.toByteArray();
            } catch (Exception e) {
                error = e;
            }
            done = true;
            notifyAll();
        }

        public synchronized void onFailure(ServiceRequest connection, Exception e) {
            error = e;
            done = true;
            notifyAll();
        }
    }

    /** A service's answer other than 200. */
    private static final class ServiceException extends IOException {
        /**
         * Kept so that callers can treat 400, 404 or 415 as answers of their own.
         */
        final int status;

        ServiceException(int status) {
            super("Server Error");
            this.status = status;
        }
    }

    /** Starts a payload with the account and the session. */
    private DataOutputStream payload(ByteArrayOutputStream bytes) throws IOException {
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(address);
        // Empty before sign-in, as the m:login payload expects.
        out.writeUTF(token != null ? token : "");
        return out;
    }

    /** Sends a request and waits for its answer; returns the answer's data when its status is 200. */
    private DataInputStream call(String service, ByteArrayOutputStream payload) throws IOException {
        Dispatcher dispatcher = Dispatcher.getInstance();
        // A missing dispatcher fails like a network error, so the request is handled as any other
        // failed call.
        if (dispatcher == null) {
            throw new IOException("Network not available.");
        }
        Answer answer = new Answer();
        ServiceRequest connection = new ServiceRequest(service, 0, payload.toByteArray());
        connection.callback = answer;
        // Submitted before the wait. done is tested under answer's monitor, so an answer that
        // arrives first is not missed.
        dispatcher.submit(connection, true);
        synchronized (answer) {
            // The deadline is fixed once, so wake-ups and ignored interrupts do not extend the
            // wait past TIMEOUT.
            long end = System.currentTimeMillis() + TIMEOUT;
            while (!answer.done) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IOException("No answer");
                }
                try {
                    answer.wait(left);
                } catch (InterruptedException ignored) {
                }
            }
        }
        // Errors are checked before the status, since onFailure leaves status at 0.
        if (answer.error instanceof IOException) {
            throw (IOException) answer.error;
        } else if (answer.error != null) {
            throw new IOException(answer.error.toString());
        } else if (answer.status == 401) {
            // On a 401, in this order: the session is dropped, the emptied record is saved, and
            // the sign-in form is asked for without a captcha. Then the request fails.
            token = null;
            refused = true;
            saveSession();
            listener.askSignIn(this, address, null, null);
            throw new IOException("Not signed in");
        } else if (answer.status != 200) {
            throw new ServiceException(answer.status);
        }
        return new DataInputStream(new ByteArrayInputStream(answer.data));
    }

    private static GraphicsCanvas readImage(DataInput in) throws IOException {
        int length = in.readInt();
        // An IMAGE with n = 0 carries no image.
        if (length == 0) {
            return null;
        }
        byte[] data = new byte[length];
        in.readFully(data);
        // Image.createImage throws IllegalArgumentException for data it cannot decode;
        // fetchAttachment turns that into an error message.
        return new GraphicsCanvas(Image.createImage(data, 0, length));
    }

    private static WrappedText readBody(DataInput in) throws IOException {
        int length = in.readInt();
        byte[] data = new byte[length];
        in.readFully(data);
        UtfStreamReader reader = new UtfStreamReader();
        reader.setSource(new ByteArrayInputStream(data), length, 256);
        LinkExtractor markup = new LinkExtractor();
        markup.setSource(reader, 256);
        // Every character takes at least one UTF-8 byte and the markup is dropped, so length is
        // room enough.
        TextBuffer text = new TextBuffer(length);
        for (int c; (c = markup.read()) != -1;) {
            text.append((char) c);
        }
        return new WrappedText(text, markup.getLinks());
    }

    private MailConversation readConversation(DataInput in, MailFolder folder, long[] time) throws IOException {
        Long id = new Long(in.readLong());
        String title = in.readUTF();
        String subject = in.readUTF();
        String snippet = in.readUTF();
        String timeLabel = in.readUTF();
        // The int64 time goes back through time[0], which syncFolder needs for the newest and
        // oldest stamps.
        time[0] = in.readLong();
        int count = in.readInt();
        boolean hasAttachment = in.readBoolean();
        boolean unread = in.readBoolean();
        // In the order of CONV's flags: starred, inInbox, inSpam, inTrash, muted. Each flag that
        // is set adds its folder id as a label.
        Object[] flags = { FolderIds.STAR, FolderIds.INBOX, FolderIds.SPAM, FolderIds.TRASH, FolderIds.MUTE };
        Vector labels = new Vector();
        for (int i = 0; i < flags.length; i++) {
            if (in.readBoolean()) {
                labels.addElement(flags[i]);
            }
        }
        return new MailConversation(id, folder, title, subject, snippet, timeLabel, count, hasAttachment, unread, labels);
    }

    private Message readMessage(DataInput in) throws IOException {
        // Java evaluates arguments left to right, so these reads follow MSG: id, sender,
        // recipients, time, hasAttachment.
        Message message = new Message(this, new Long(in.readLong()), in.readUTF(), in.readUTF(), in.readUTF(),
                in.readBoolean());
        readMessageState(in, message);
        return message;
    }

    private static void readMessageState(DataInput in, Message message) throws IOException {
        message.unread = in.readBoolean();
        message.starred = in.readBoolean();
        message.spam = in.readBoolean();
        message.attachmentRows = WrappedText.readNames(in);
        message.attachmentTypes = message.attachmentRows;
        // Without a body, the message keeps the body it had; fetchMessage reads into a message
        // that may already have one.
        if (in.readBoolean()) {
            message.body = readBody(in);
        }
        message.replyTo = in.readUTF();
        message.replyAll = in.readUTF();
        message.from = in.readUTF();
        message.to = in.readUTF();
        message.cc = in.readUTF();
        message.subject = in.readUTF();
        message.date = in.readUTF();
    }

    private static void writeView(DataOutputStream out, MailFolder folder) throws IOException {
        // VIEW: the view's name, then its label or query, with "" for the fixed views.
        out.writeUTF(MailFolder.nameForId(folder.key));
        out.writeUTF(nonNull(folder.name));
    }

    // ---------------------------------------------------------------- records

    private String recordName(String kind) {
        // For example, account 3's queued work is in "mail.3.ops".
        return "mail." + id + "." + kind;
    }

    private void writeRecord(String kind, ByteArrayOutputStream bytes) throws IOException {
        RecordStorage root = midlet.getRoot();
        // Each write is committed at once.
        root.writeRecord(bytes.toByteArray(), recordName(kind));
        root.commit();
    }

    private DataInputStream readRecord(String kind) {
        byte[] data = midlet.getRoot().readRecord(recordName(kind));
        // A record that is missing or empty reads as null. saveSession writes an empty one when
        // signed out.
        return data != null && data.length != 0 ? new DataInputStream(new ByteArrayInputStream(data)) : null;
    }

    private void saveSession() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // When signed out, the record is written empty, so restore finds no session.
            if (token != null) {
                out.writeUTF(token);
                out.writeUTF(address);
            }
            writeRecord("session", bytes);
        } catch (IOException e) {
            // A failed save is only logged; the session stays in memory.
            Log.warn("MailClient", e);
        }
    }

    /** Reads the session, the queued actions and sends, and the mobile drafts of the account. */
    public void restore() throws IOException {
        DataInputStream in = readRecord("session");
        if (in != null) {
            token = in.readUTF();
            // The address saved with the session replaces user@domain.
            address = in.readUTF();
        }
        in = readRecord("drafts");
        if (in != null) {
            for (int n = in.readInt(); n > 0; n--) {
                // The arguments are read in writeDraft's order. The original message is not
                // stored, so a restored draft has none.
                MessageDraft draft = new TextInputScreen(in.readInt(), in.readUTF(), in.readUTF(), in.readUTF(),
                        in.readUTF(), in.readUTF(), null, in.readLong());
                mobileDrafts.addElement(draft);
                // draftListener must be set before restore.
                draftListener.addDraft(this, draft);
            }
        }
        in = readRecord("ops");
        if (in != null) {
            for (int n = in.readInt(); n > 0; n--) {
                Request request = Request.read(this, in);
                if (request.isSend()) {
                    // A queued send shows in the outbox again.
                    draftListener.addToOutbox(this, request.draft);
                }
                // enqueue does not save, so the record stays as it was read.
                enqueue(request);
            }
        }
    }

    /** Writes the actions and sends of this account that wait for the server. */
    public void saveOpsCache() throws IOException {
        Vector ops = new Vector();
        // The requests are copied under the lock and written afterwards, so the queue is not held
        // during the write.
        synchronized (requestQueue) {
            for (int i = 0; i < requestQueue.size(); i++) {
                Request request = (Request) requestQueue.elementAt(i);
                if (request.client == this) {
                    ops.addElement(request);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(ops.size());
        for (int i = 0; i < ops.size(); i++) {
            ((Request) ops.elementAt(i)).write(out);
        }
        writeRecord("ops", bytes);
    }

    /** Writes the mobile drafts. */
    public void saveDrafts() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count and the drafts are written under one lock, so they agree.
        synchronized (mobileDrafts) {
            out.writeInt(mobileDrafts.size());
            for (int i = 0; i < mobileDrafts.size(); i++) {
                MessageDraft draft = (MessageDraft) mobileDrafts.elementAt(i);
                writeDraft(out, draft);
            }
        }
        writeRecord("drafts", bytes);
    }

    /** Drops the account from memory: its requests leave the queues; its records stay. */
    public void dispose() {
        // Only this account's requests leave; the other accounts' requests stay queued.
        Vector[] queues = { pendingQueue, backgroundQueue, requestQueue };
        for (int q = 0; q < queues.length; q++) {
            synchronized (queues[q]) {
                // Walks backwards, so each removal leaves the indices still to visit valid.
                for (int i = queues[q].size() - 1; i >= 0; i--) {
                    if (((Request) queues[q].elementAt(i)).client == this) {
                        queues[q].removeElementAt(i);
                    }
                }
            }
        }
    }

    /** Removes the account: its requests and its records. */
    public void delete() {
        dispose();
        String[] kinds = { "session", "ops", "drafts", "contacts" };
        for (int i = 0; i < kinds.length; i++) {
            midlet.getRoot().deleteStore(recordName(kinds[i]));
        }
        midlet.getRoot().commit();
    }

    // ---------------------------------------------------------------- signing in

    public void login(String password, String captchaToken, String captchaAnswer) {
        // If no folder was asked for while signed out, the Inbox is listed after sign-in.
        Request request = newRequest(Request.LOGIN, signInFolder != null ? signInFolder
                : new MailFolder(this, FolderIds.INBOX));
        // Mind the argument order: this login takes (password, captchaToken, captchaAnswer), while
        // the four-argument one takes (captchaToken, password, captchaAnswer, folder).
        request.captchaToken = captchaToken;
        request.password = password;
        request.captchaAnswer = captchaAnswer;
        enqueue(request);
    }

    /**
     * Signs in (Request.LOGIN: user = the captcha token, server = the captcha
     * answer), then lists the folder.
     */
    public void login(String captchaToken, String password, String captchaAnswer, MailFolder folder)
            throws IOException {
        // Cleared before the call, so a failed sign-in leaves the account signed out with refused
        // unset.
        token = null;
        refused = false;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = payload(bytes);
        out.writeUTF(password);
        out.writeUTF(nonNull(captchaToken));
        out.writeUTF(nonNull(captchaAnswer));
        out.writeUTF(nonNull(locale));
        out.writeUTF(nonNull(level));
        DataInputStream in = call("m:login", bytes);
        int result = in.readUnsignedByte();
        if (result == 0) {
            token = in.readUTF();
            address = in.readUTF();
            // Saved before listing, so a listing that fails keeps the session.
            saveSession();
            signInFolder = null;
            refreshFolder(folder, false);
        } else if (result == 1 || result == 2) {
            String message = in.readUTF();
            String challenge = null;
            GraphicsCanvas image = null;
            if (result == 2) {
                challenge = in.readUTF();
                image = readImage(in);
            }
            // challenge and image stay null for a plain refusal (result 1).
            listener.askSignIn(this, address, challenge, image);
            listener.showErrorMessage(this, message);
        } else {
            // Any result byte other than 0, 1 or 2.
            throw new IOException("Unexpected Response");
        }
    }

    // ---------------------------------------------------------------- views

    /** Lists a view: its first page when it was never listed, else its newest conversations. */
    public void refresh(MailFolder folder) {
        if (token == null) {
            // When signed out, only the last view asked for is kept, and nothing is queued.
            signInFolder = folder;
            return;
        }
        // A totalCount of -1 marks a view that was never listed.
        if (folder.totalCount == -1) {
            enqueue(newRequest(Request.LIST_CONVERSATIONS, folder));
        } else {
            Request request = newRequest(Request.REFRESH_CONVERSATIONS, folder);
            request.query = new StringBuffer(nonNull(folder.name));
            enqueue(request);
        }
    }

    /** Checks the counts of the views in the background; a view whose counts changed is listed again. */
    public void refresh(MailFolder[] folders) {
        // When signed out, nothing is checked.
        if (token != null) {
            Request request = new Request(this, Request.SYNC);
            request.folders = folders;
            enqueue(request);
        }
    }

    /** Lists the next page of a view. */
    public void loadMore(MailFolder folder) {
        Request request = newRequest(Request.FETCH_MORE_CONVERSATIONS, folder);
        request.query = new StringBuffer(nonNull(folder.name));
        // Setting more to the view itself makes syncFolder keep the listing and ask from its end.
        request.more = folder;
        enqueue(request);
    }

    /** Searches the mail: the results view is handed to the UI, then filled; a label's query shows the label's view. */
    public void search(String query) {
        if (query.startsWith("label:")) {
            // Drops "label:" (6 characters). A label whose name has spaces is asked for with
            // dashes, so "label:My-Work" finds "My Work". With no match, the text goes as typed;
            // of several matches, the last one found wins.
            String label = query.substring(6);
            for (java.util.Enumeration e = labelFolders.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                if (name.replace(' ', '-').equals(label)) {
                    label = name;
                }
            }
            listener.showLabel(this, label);
            return;
        }
        // The view goes to the UI before it is filled.
        MailFolder folder = new MailFolder(this, FolderIds.SEARCH, query);
        listener.showFolder(folder);
        Request request = newRequest(Request.FETCH_CONVERSATIONS, folder);
        request.query = new StringBuffer(query);
        enqueue(request);
    }

    /** Lists a view, then asks for the counts of the view and of the labels; when it was listed before, the UI gets that listing at once. */
    public void refreshFolder(MailFolder folder, boolean showListed) throws IOException {
        Vector listed = (Vector) listings.get(folder);
        if (showListed && listed != null) {
            listener.updateConversations(this, listed, tableOf(listed));
        }
        // Lists on the calling thread; the count check is only queued.
        syncFolder(new StringBuffer(nonNull(folder.name)), folder, null);
        refresh(new MailFolder[] { folder });
    }

    /**
     * Lists a view: the first page (more == null) replaces its listing; else the
     * next page extends the listing of more.
     */
    public void syncFolder(StringBuffer query, MailFolder folder, MailFolder more) throws IOException {
        Vector before = (Vector) listings.get(folder);
        Vector list = new Vector();
        // A next page keeps the listing so far, and its size is the offset. For example, after 20
        // listed, the server is asked from 20.
        if (more != null && before != null) {
            for (int i = 0; i < before.size(); i++) {
                list.addElement(before.elementAt(i));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = payload(bytes);
        out.writeUTF(MailFolder.nameForId(folder.key));
        out.writeUTF(query.toString());
        out.writeInt(list.size());
        out.writeInt(PAGE);
        DataInputStream in = call("m:list", bytes);
        int total = in.readInt();
        int unread = in.readInt();
        long[] time = new long[1];
        long newest = -1;
        long oldest = -1;
        Hashtable table = tableOf(list);
        for (int n = in.readInt(); n > 0; n--) {
            MailConversation conversation = readConversation(in, folder, time);
            // An id already listed is replaced in place, so a conversation that moved between
            // pages is not listed twice.
            Object listed = table.put(conversation.id, conversation);
            if (listed == null) {
                list.addElement(conversation);
            } else {
                list.setElementAt(conversation, list.indexOf(listed));
            }
            // Computed over this page only; both stay -1 when the page is empty.
            newest = newest == -1 ? time[0] : Math.max(newest, time[0]);
            oldest = oldest == -1 ? time[0] : Math.min(oldest, time[0]);
        }
        // Applied before publishing, so actions the server does not have yet are not undone by its
        // older state.
        replayActions(table);
        synchronized (folder) {
            folder.allocateItems(list.size());
            for (int i = 0; i < list.size(); i++) {
                MailConversation conversation = (MailConversation) list.elementAt(i);
                folder.setItemAt(i, conversation.id, newest);
                if (!conversation.isUnread()) {
                    folder.markRead(conversation.id, true);
                }
            }
            folder.totalCount = total;
            folder.unreadCount = unread;
            folder.visibleCount = list.size();
            // A first page always sets the oldest stamp. A next page sets it only when it is unset
            // or when the page's oldest is lower.
            if (more == null || folder.oldestStamp == -1 || oldest < folder.oldestStamp) {
                folder.oldestStamp = oldest;
            }
        }
        listings.put(folder, list);
        // Only a new listing of an Inbox that was listed before triggers this, so the first
        // listing after start fetches nothing in the background.
        if (folder.key == FolderIds.INBOX && more == null && before != null) {
            prefetchArrivals(before, list);
        }
        listener.updateConversations(this, list, table);
        listener.folderChanged(folder);
    }

    private static Hashtable tableOf(Vector list) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < list.size(); i++) {
            MailConversation conversation = (MailConversation) list.elementAt(i);
            table.put(conversation.id, conversation);
        }
        return table;
    }

    /** Applies the actions that the server does not have yet to conversations just read from it. */
    private void replayActions(Hashtable table) {
        synchronized (requestQueue) {
            for (int i = 0; i < requestQueue.size(); i++) {
                Request request = (Request) requestQueue.elementAt(i);
                if (request.client == this && request.isAction()) {
                    request.applyToConversation(table);
                }
            }
        }
    }

    /** Fetches in the background the unread conversations that came into the Inbox or grew. */
    private void prefetchArrivals(Vector before, Vector after) {
        Hashtable old = tableOf(before);
        for (int i = 0; i < after.size(); i++) {
            MailConversation conversation = (MailConversation) after.elementAt(i);
            MailConversation previous = (MailConversation) old.get(conversation.id);
            // Unread, and either new to the Inbox or holding more messages than before.
            if (conversation.isUnread() && (previous == null || previous.count < conversation.count)) {
                // Marked so that ensureFetched records its unread messages as unseen.
                arrived.put(conversation.id, conversation);
                Request request = new Request(this, Request.PREFETCH_CONVERSATION);
                request.conversation = conversation;
                enqueue(request);
            }
        }
    }

    /**
     * Reads the counts of the views and of the account's labels; a view whose counts changed, or that has a newer
     * conversation, is listed again.
     */
    public void updateFolders(MailFolder[] folders) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = payload(bytes);
        out.writeInt(folders.length);
        for (int i = 0; i < folders.length; i++) {
            writeView(out, folders[i]);
        }
        DataInputStream in = call("m:counts", bytes);
        for (int i = 0; i < folders.length; i++) {
            MailFolder folder = folders[i];
            int total = in.readInt();
            int unread = in.readInt();
            long newest = in.readLong();
            // A view never listed (-1) takes the counts but is not listed again. A newer
            // conversation also counts as a change.
            boolean changed = folder.totalCount != -1
                    && (total != folder.totalCount || unread != folder.unreadCount || newest > folder.newestStamp);
            folder.totalCount = total;
            folder.unreadCount = unread;
            listener.folderChanged(folder);
            if (changed) {
                refresh(folder);
            }
        }
        // Labels stay in labelFolders across calls; a label no longer in the answer keeps its old
        // counts.
        for (int n = in.readInt(); n > 0; n--) {
            String name = in.readUTF();
            MailFolder folder = (MailFolder) labelFolders.get(name);
            if (folder == null) {
                folder = new MailFolder(this, FolderIds.LABEL, name);
                labelFolders.put(name, folder);
            }
            folder.totalCount = in.readInt();
            folder.unreadCount = in.readInt();
            listener.folderChanged(folder);
        }
        String version = in.readUTF();
        String url = in.readUTF();
        // The boolean is read after version and url, in the order the answer carries them.
        listener.updateVersion(version, url, in.readBoolean());
    }

    // ---------------------------------------------------------------- conversations

    /** Shows a conversation's messages: those fetched before at once, then the server's (which reads it). */
    public void open(MailConversation conversation) {
        Message[] messages = (Message[]) fetched.get(conversation.id);
        // Messages fetched before show at once; the request then fetches them again and marks the
        // conversation read.
        if (messages != null) {
            listener.showMessages(messages);
        }
        Request request = new Request(this, Request.VIEW_CONVERSATION);
        request.conversation = conversation;
        enqueue(request);
    }

    public void openConversation(MailConversation conversation) throws IOException {
        Message[] messages = fetchConversation(conversation, true);
        listener.showMessages(messages);
    }

    /** Fetches a conversation's messages in the background, without reading it. */
    public void ensureFetched(MailConversation conversation) throws IOException {
        Message[] messages = fetchConversation(conversation, false);
        // Removing the mark lets each arrival record its unseen messages only once.
        if (arrived.remove(conversation.id) != null) {
            for (int i = 0; i < messages.length; i++) {
                if (messages[i].isUnread()) {
                    unseen.put(messages[i].id, messages[i]);
                }
            }
        }
        listener.showMessages(messages);
    }

    private Message[] fetchConversation(MailConversation conversation, boolean markRead) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = payload(bytes);
        out.writeLong(conversation.id.longValue());
        out.writeBoolean(markRead);
        DataInputStream in = call("m:conv", bytes);
        MailConversation fresh = readConversation(in, conversation.folder, new long[1]);
        Message[] messages = new Message[in.readInt()];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = readMessage(in);
            messages[i].conversationId = fresh.id;
            // holders lets send find the conversation of a replied-to message: its subject, and
            // whether it is in Trash or Spam.
            holders.put(messages[i].id, fresh);
        }
        Hashtable table = new Hashtable();
        table.put(fresh.id, fresh);
        // Queued actions are applied to the fresh copy before it replaces the listed one.
        replayActions(table);
        fetched.put(fresh.id, messages);
        Vector list = (Vector) listings.get(conversation.folder);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MailConversation listed = (MailConversation) list.elementAt(i);
                if (listed.id.equals(fresh.id)) {
                    // When this fetch read the conversation, the view's unread count drops.
                    if (listed.isUnread() && !fresh.isUnread()) {
                        conversation.folder.markRead(fresh.id, false);
                        listener.folderChanged(conversation.folder);
                    }
                    list.setElementAt(fresh, i);
                }
            }
        }
        listener.replaceConversation(conversation, fresh);
        listener.conversationChanged(fresh);
        return messages;
    }

    /** Queues the fetching of a message's body (whole: not cut). */
    public void fetch(Message message, boolean whole) {
        Request request = new Request(this, Request.EXPAND_MESSAGE);
        request.message = message;
        request.whole = whole;
        enqueue(request);
    }

    public void fetchMessage(Message message, boolean whole) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = payload(bytes);
        out.writeLong(message.id.longValue());
        out.writeBoolean(whole);
        DataInputStream in = call("m:msg", bytes);
        // Skips id, sender, recipients, time and hasAttachment; the message keeps its own values.
        in.readLong();
        in.readUTF();
        in.readUTF();
        in.readUTF();
        in.readBoolean();
        readMessageState(in, message);
        listener.messageChanged(message);
    }

    /** true once for each unread message that came into the Inbox while the account was open. */
    public boolean notifyNewMessage(Message message) {
        // unseen.remove makes the answer true only once per message.
        return message.owner() == this && message.isUnread() && unseen.remove(message.id) != null;
    }

    // ---------------------------------------------------------------- actions

    /**
     * Applies an action to a conversation, or to one of its messages, here at
     * once and on the server as soon as it can be reached.
     */
    public void applyAction(MailConversation conversation, Message message, Object action) {
        Request request = new Request(this, Request.ACTION);
        request.conversationId = conversation.id;
        // null means the action is on the whole conversation; sendAction sends it as 0.
        request.messageId = message != null ? message.id : null;
        request.action = action;
        // Where the conversation was is read before the action changes it. The server needs this,
        // and Trash on a conversation in Trash or Spam deletes it forever.
        request.isTrash = conversation.isInTrash();
        request.isSpam = conversation.isSpam();
        boolean forever = action == FolderIds.TRASH && (request.isTrash || request.isSpam);
        // Read before applying, to tell whether the view's unread count changes.
        boolean unreadBefore = conversation.isUnread();
        conversation.applyAction(action, request.messageId);
        if (message != null) {
            if (action == FolderIds.STAR || action == FolderIds.UNSTAR) {
                message.starred = action == FolderIds.STAR;
            } else if (action == FolderIds.MARK_READ || action == FolderIds.MARK_UNREAD) {
                message.unread = action == FolderIds.MARK_UNREAD;
            }
            listener.messageChanged(message);
        }
        listener.conversationChanged(conversation);
        Vector gone = new Vector();
        // Each view lists its own MailConversation objects, so every copy of the id in every view
        // is changed, counted and possibly removed.
        for (java.util.Enumeration e = listings.keys(); e.hasMoreElements();) {
            MailFolder folder = (MailFolder) e.nextElement();
            Vector list = (Vector) listings.get(folder);
            for (int i = 0; i < list.size(); i++) {
                MailConversation listed = (MailConversation) list.elementAt(i);
                if (listed.id.equals(conversation.id)) {
                    boolean wasUnread = listed == conversation ? unreadBefore : listed.isUnread();
                    if (listed != conversation) {
                        listed.applyAction(action, request.messageId);
                        listener.conversationChanged(listed);
                    }
                    if (wasUnread != listed.isUnread()) {
                        if (wasUnread) {
                            folder.decrementUnread();
                        } else {
                            folder.incrementUnread();
                        }
                        listener.folderChanged(folder);
                    }
                    if (forever || !belongs(listed, folder)) {
                        gone.addElement(listed);
                    }
                }
            }
        }
        // Removed after the walk, so the listings are not changed while they are enumerated.
        for (int i = 0; i < gone.size(); i++) {
            removeConversation((MailConversation) gone.elementAt(i), true);
        }
        // an undone action brings the conversation back into the view it was listed in
        MailFolder own = conversation.folder;
        Vector ownList = (Vector) listings.get(own);
        // Not after a delete forever, and never listed twice.
        if (ownList != null && !forever && belongs(conversation, own) && !tableOf(ownList).containsKey(conversation.id)) {
            ownList.addElement(conversation);
            own.addItem(conversation.id, !conversation.isUnread());
            listener.folderChanged(own);
        }
        // Queued before the save, so the saved record holds it.
        enqueue(request);
        queueSaveOps();
    }

    static boolean belongs(MailConversation conversation, MailFolder folder) {
        Object key = folder.key;
        if (key == FolderIds.SPAM) {
            return conversation.isSpam();
        } else if (key == FolderIds.TRASH) {
            return conversation.isInTrash();
        } else if (conversation.isSpam() || conversation.isInTrash()) {
            // a search finds Spam and Trash only when it names them, as the server's does
            String query = key == FolderIds.SEARCH ? folder.name.toLowerCase() : "";
            // Lower-cased, so "IN:SPAM" matches too. For example, a conversation in Spam stays in
            // the search "in:spam foo" but leaves "foo".
            return query.indexOf("in:anywhere") >= 0
                    || query.indexOf(conversation.isSpam() ? "in:spam" : "in:trash") >= 0;
        } else if (key == FolderIds.INBOX) {
            return conversation.isInInbox();
        } else if (key == FolderIds.STAR) {
            return conversation.isStarred();
        }
        // Label views and the other views keep any conversation that is not in Spam or Trash.
        return true;
    }

    /**
     * Forgets the fetched messages of a conversation; when fromViews, it also
     * leaves the listing of its view, which the UI gets again.
     */
    public void removeConversation(MailConversation conversation, boolean fromViews) {
        fetched.remove(conversation.id);
        if (fromViews) {
            MailFolder folder = conversation.folder;
            Vector list = (Vector) listings.get(folder);
            if (list != null && list.removeElement(conversation)) {
                folder.removeItem(conversation.id, !conversation.isUnread());
                listener.updateConversations(this, list, tableOf(list));
                listener.folderChanged(folder);
            }
        }
    }

    public void sendAction(Long conversationId, Long messageId, boolean inTrash, boolean inSpam, Object action)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = payload(bytes);
        // 0 stands for none, as the layout gives for the conversation or a message.
        out.writeLong(conversationId != null ? conversationId.longValue() : 0L);
        out.writeLong(messageId != null ? messageId.longValue() : 0L);
        // The action's string form is the word m:act receives.
        out.writeUTF(String.valueOf(action));
        out.writeBoolean(inTrash);
        out.writeBoolean(inSpam);
        try {
            call("m:act", bytes);
        } catch (ServiceException e) {
            // a conversation that is no longer there has nothing left to change
            if (e.status != 404) {
                throw e;
            }
        }
    }

    // ---------------------------------------------------------------- sending and drafts

    public void send(MessageDraft draft, MessageDraft previous) {
        send(draft, previous, null);
    }

    /**
     * Queues a message for sending (it waits in the outbox until the server has
     * it); the draft it was written from leaves the mobile drafts. When the
     * folder is given, it is listed again once the message is sent.
     */
    public void send(MessageDraft draft, MessageDraft previous, MailFolder folder) {
        if (previous != null) {
            // previous, when given, leaves the drafts and the outbox too.
            dropDraft(previous);
        }
        dropDraft(draft);
        Request request = newRequest(Request.SEND, folder);
        request.draft = new TextInputScreen(draft);
        Message original = draft.getOriginal();
        if (original != null) {
            request.messageId = original.id;
            // Kind 3 is a forward, so the original's attachments go with it.
            if (draft.getKind() == 3) {
                request.attachmentTypes = original.getAttachmentTypes();
            }
            MailConversation conversation = (MailConversation) holders.get(original.id);
            // Known only for messages of a fetched conversation. Otherwise the subject goes as ""
            // and both flags as false.
            if (conversation != null) {
                request.conversationSubject = conversation.subject;
                request.isTrash = conversation.isInTrash();
                request.isSpam = conversation.isSpam();
            }
        }
        draftListener.addToOutbox(this, request.draft);
        enqueue(request);
        queueSaveOps();
    }

    /** A draft as the drafts record and the send request hold it: kind, to, cc, bcc, subject, body, time. */
    private static void writeDraft(DataOutput out, MessageDraft draft) throws IOException {
        // This order is shared by restore's reading and by m:send's payload; change all three
        // together.
        out.writeInt(draft.getKind());
        out.writeUTF(draft.getTo());
        out.writeUTF(draft.getCc());
        out.writeUTF(draft.getBcc());
        out.writeUTF(draft.getSubject());
        out.writeUTF(draft.getBody());
        out.writeLong(draft.getTime());
    }

    public void sendMessage(MessageDraft draft, MailFolder folder, String conversationSubject, boolean inTrash,
            boolean inSpam, Long messageId, String[][] attachments) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = payload(bytes);
        writeDraft(out, draft);
        out.writeUTF(nonNull(conversationSubject));
        out.writeBoolean(inTrash);
        out.writeBoolean(inSpam);
        out.writeLong(messageId != null ? messageId.longValue() : 0L);
        // No attachments goes as an empty ROWS.
        WrappedText.writeNames(attachments != null ? attachments : new String[0][], out);
        try {
            // The new message id is read and not kept.
            call("m:send", bytes).readLong();
        } catch (ServiceException e) {
            if (e.status != 400) {
                throw e;
            }
            // On a 400, the message goes back to the drafts with a reason, and the request ends
            // normally rather than failing.
            replaceDraftWithText(draft, null, "Invalid Recipients");
            return;
        }
        // Leaves the outbox only once the server has it.
        draftListener.removeFromOutbox(this, draft, null);
        if (folder != null) {
            refreshFolder(folder, false);
        }
    }

    /**
     * A message that could not be sent leaves the outbox for the mobile drafts
     * (with text as its body when text is given), and the user is told why.
     */
    public void replaceDraftWithText(MessageDraft draft, String text, String reason) {
        MessageDraft kept = draft;
        // With new text, a new draft takes its place and the old one leaves the outbox here.
        // Without text, the same draft moves, and the outbox is not told here.
        if (text != null) {
            kept = new TextInputScreen(draft.getKind(), draft.getTo(), draft.getCc(), draft.getBcc(),
                    draft.getSubject(), text, draft.getOriginal(), draft.getTime());
            draftListener.removeFromOutbox(this, draft, null);
        }
        mobileDrafts.addElement(kept);
        queueSave(Request.SAVE_DRAFTS);
        draftListener.sendFailed(this, kept, reason);
    }

    /** Keeps a draft among the mobile drafts, in the place of an earlier save of the same draft; gives the copy kept. */
    public MessageDraft saveDraft(MessageDraft draft) {
        // A send of the same draft that is still queued leaves the queue and the outbox first.
        unqueue(draft);
        MessageDraft kept = new TextInputScreen(draft);
        MessageDraft earlier = findDraft(draft);
        if (earlier != null) {
            mobileDrafts.setElementAt(kept, mobileDrafts.indexOf(earlier));
            draftListener.replaceDraft(this, earlier, kept);
        } else {
            mobileDrafts.addElement(kept);
            draftListener.addDraft(this, kept);
        }
        queueSave(Request.SAVE_DRAFTS);
        return kept;
    }

    /** The mobile draft that is an earlier save of a draft: the same one, or one of the same time. */
    private MessageDraft findDraft(MessageDraft draft) {
        synchronized (mobileDrafts) {
            for (int i = 0; i < mobileDrafts.size(); i++) {
                MessageDraft kept = (MessageDraft) mobileDrafts.elementAt(i);
                // The time is the draft's identity across copies, so two drafts with the same time
                // count as one.
                if (kept == draft || kept.getTime() == draft.getTime()) {
                    return kept;
                }
            }
        }
        return null;
    }

    /**
     * A queued send of the same message (one resumed from the outbox, then sent, saved or discarded) leaves the
     * queue and the outbox.
     */
    private void unqueue(MessageDraft draft) {
        Vector gone = new Vector();
        synchronized (requestQueue) {
            // Walks from the end, since elements are removed during the walk.
            for (int i = requestQueue.size() - 1; i >= 0; i--) {
                Request request = (Request) requestQueue.elementAt(i);
                if (request.client == this && request.isSend()
                        && request.draft.getTime() == draft.getTime()) {
                    requestQueue.removeElementAt(i);
                    gone.addElement(request.draft);
                }
            }
        }
        // The outbox is told after the lock is released.
        for (int i = 0; i < gone.size(); i++) {
            draftListener.removeFromOutbox(this, (MessageDraft) gone.elementAt(i), null);
        }
        if (!gone.isEmpty()) {
            queueSaveOps();
        }
    }

    /** A draft that is sent leaves the mobile drafts. */
    private void dropDraft(MessageDraft draft) {
        unqueue(draft);
        MessageDraft kept = findDraft(draft);
        if (kept != null) {
            discardDraft(kept);
            // A null replacement tells the UI the draft is gone.
            draftListener.replaceDraft(this, kept, null);
        }
    }

    /** Throws a mobile draft, or a queued send, away. */
    public void discardDraft(MessageDraft draft) {
        unqueue(draft);
        MessageDraft kept = findDraft(draft);
        if (kept != null) {
            mobileDrafts.removeElement(kept);
            queueSave(Request.SAVE_DRAFTS);
        }
    }

    // ---------------------------------------------------------------- contacts and attachments

    /**
     * Lists the contacts that match the search terms (a String, a String[] of words, or null: all): all of them, or
     * the most contacted ones only.
     */
    public void listContacts(Object terms, boolean mostContacted) {
        Request request = new Request(this, Request.LIST_CONTACTS);
        request.terms = terms;
        request.mostContacted = mostContacted;
        enqueue(request);
    }

    /** Lists the contacts that match the search terms again from the server, past the ones kept. */
    public void refreshContacts(Object terms, boolean mostContacted) {
        Request request = new Request(this, Request.REFRESH_CONTACTS);
        request.terms = terms;
        request.mostContacted = mostContacted;
        enqueue(request);
    }

    public void loadContacts(Object terms, boolean refresh, boolean mostContacted) throws IOException {
        String filter = filterOf(terms);
        // The cache key: {"ann", "lee"} with mostContacted gives "most:ann lee"; all contacts give
        // "".
        String key = mostContacted ? "most:" + filter : filter;
        MailRecipient[] list = refresh ? null : (MailRecipient[]) contacts.get(key);
        // Only the full list comes from the record, and only when not refreshing.
        if (list == null && !refresh && key.length() == 0) {
            DataInputStream in = readRecord("contacts");
            if (in != null) {
                list = MailRecipient.readFrom(in, this);
            }
        }
        if (list == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = payload(bytes);
            out.writeUTF(filter);
            out.writeBoolean(mostContacted);
            list = MailRecipient.readFrom(call("m:contacts", bytes), this);
            // Only the full list is written to the record.
            if (key.length() == 0) {
                ByteArrayOutputStream record = new ByteArrayOutputStream();
                MailRecipient.writeArray(new DataOutputStream(record), list);
                writeRecord("contacts", record);
            }
        }
        contacts.put(key, list);
        listener.updateContacts(this, terms, list);
    }

    private static String filterOf(Object terms) {
        if (terms instanceof String[]) {
            String[] words = (String[]) terms;
            StringBuffer filter = new StringBuffer();
            for (int i = 0; i < words.length; i++) {
                filter.append(i == 0 ? "" : " ").append(words[i]);
            }
            // Words are joined with one space, then trimmed, so { "", "ann" } gives "ann".
            return filter.toString().trim();
        }
        return terms != null ? terms.toString().trim() : "";
    }

    /** Fetches a contact's details and photo (width x height). */
    public void viewContact(MailRecipient contact, int width, int height) {
        Request request = new Request(this, Request.VIEW_CONTACT);
        request.contact = contact;
        request.width = width;
        request.height = height;
        enqueue(request);
    }

    public void fetchContact(MailRecipient contact, int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = payload(bytes);
        out.writeLong(contact.uid.longValue());
        out.writeInt(width);
        out.writeInt(height);
        DataInputStream in;
        try {
            in = call("m:contact", bytes);
        } catch (ServiceException e) {
            if (e.status != 404) {
                throw e;
            }
            listener.showErrorMessage(this, "Contact Does Not Exist");
            return;
        }
        // The answer holds just that contact, then its photo.
        MailRecipient found = MailRecipient.readFrom(in, this)[0];
        Vector fields = new Vector();
        for (int i = 0; i < found.getEntryCount(); i++) {
            fields.addElement(found.getEntry(i));
        }
        // A new recipient, carrying the photo read after the contact.
        listener.showContact(new MailRecipient(this, found.uid, found.label, readImage(in), fields));
    }

    /** Fetches an attachment (its row { name, MIME type, id }) fitted to width x height, or whole. */
    public void viewAttachment(Message message, String[] attachment, int width, int height, boolean whole) {
        Request request = new Request(this, Request.VIEW_ATTACHMENT);
        request.message = message;
        request.attachment = attachment;
        request.width = width;
        request.height = height;
        request.whole = whole;
        enqueue(request);
    }

    public void fetchAttachment(Message message, String[] attachment, int width, int height, boolean whole)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = payload(bytes);
        out.writeLong(message.id.longValue());
        // The row is { name, MIME type, id }, so index 2 is the id.
        out.writeUTF(attachment[2]);
        out.writeInt(width);
        out.writeInt(height);
        out.writeBoolean(whole);
        try {
            DataInputStream in = call("m:att", bytes);
            // 1 is an image; any other kind is read as a BODY.
            if (in.readUnsignedByte() == 1) {
                listener.showAttachmentImage(message, attachment, readImage(in));
            } else {
                listener.showAttachmentText(message, attachment, readBody(in));
            }
        } catch (ServiceException e) {
            if (e.status != 404 && e.status != 415) {
                throw e;
            }
            listener.showErrorMessage(this, "Attachment Cannot Be Displayed");
        } catch (IllegalArgumentException e) {
            listener.showErrorMessage(this, "Attachment Cannot Be Displayed");
        }
    }
}

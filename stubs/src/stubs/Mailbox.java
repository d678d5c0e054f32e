// Part of the replacement of the mail server, written for this project's tests and runs:
// the in-memory mailbox (accounts, labels, conversations, contacts), read from stubs/mailbox.txt.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The mailboxes of the replacement server. Each account has its own copy of
 * each conversation; copies of one message share its id. A conversation
 * carries the labels inbox, spam, trash, muted and user labels; starred, unread
 * and draft are flags of its messages; sent means a message from the owner.
 * Changes stay in memory.
 */
public final class Mailbox {
    /** Views, as the client's MailFolder names them; any other name is a user label. */
    public static final String INBOX = "inbox", STARRED = "star", SENT = "sent", DRAFTS = "drafts",
            ALL = "all", SPAM = "spam", TRASH = "trash", CHATS = "chats";
    /** Conversation labels that are not views of their own. */
    public static final String MUTED = "muted";
    /** Actions, named as the client's FolderIds names them; DELETE_FOREVER removes the conversation. */
    public static final String ARCHIVE = "archive", MOVE_TO_INBOX = "Move to Inbox", STAR = "star", UNSTAR = "unstar",
            MARK_READ = "read", MARK_UNREAD = "unread", REPORT_SPAM = "spam", NOT_SPAM = "notspam",
            MOVE_TO_TRASH = "trash", UNTRASH = "untrash", MUTE = "mute", UNMUTE = "unmute", DELETE_FOREVER = "delete";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public static final class Account {
        public final String address;
        public String password;
        public String name = "";
        public final List<String> labels = new ArrayList<>();
        public final List<Contact> contacts = new ArrayList<>();
        final List<Conversation> conversations = new ArrayList<>();

        Account(String address) {
            this.address = address;
        }
    }

    public static final class Conversation {
        public final long id;
        public final Set<String> labels = new LinkedHashSet<>();
        public final List<Message> messages = new ArrayList<>();

        Conversation(long id) {
            this.id = id;
        }

        public String getSubject() {
            return messages.isEmpty() ? "" : messages.get(0).subject;
        }

        /** The time of the newest message. */
        public long getDate() {
            long date = 0;
            for (Message m : messages) {
                date = Math.max(date, m.date);
            }
            return date;
        }

        public boolean isUnread() {
            return messages.stream().anyMatch(m -> m.unread);
        }

        public boolean isStarred() {
            return messages.stream().anyMatch(m -> m.starred);
        }

        public boolean hasDraft() {
            return messages.stream().anyMatch(m -> m.draft);
        }

        Message find(long messageId) {
            for (Message m : messages) {
                if (m.id == messageId) {
                    return m;
                }
            }
            return null;
        }
    }

    public static final class Message {
        public final long id;
        /** Milliseconds since 1970 (UTC). */
        public long date;
        public String from = "", to = "", cc = "", bcc = "", subject = "", body = "";
        public boolean unread, starred, draft;
        public final List<Attachment> attachments = new ArrayList<>();

        Message(long id) {
            this.id = id;
        }

        Message copy() {
            Message m = new Message(id);
            m.date = date;
            m.from = from;
            m.to = to;
            m.cc = cc;
            m.subject = subject;
            m.body = body;
            m.attachments.addAll(attachments);
            return m;
        }
    }

    public static final class Attachment {
        /** "1", "2", ... in the order of the message's attachments. */
        public final String id;
        public final String name;
        public final String mimeType;
        public final byte[] data;

        Attachment(String id, String name, String mimeType, byte[] data) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.data = data;
        }
    }

    public static final class Contact {
        public final long id;
        public final String name;
        /** Pairs of (kind, value): kind "email", or a phone kind: "mobile", "home", "work", "phone". */
        public final List<String[]> fields = new ArrayList<>();

        Contact(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** The newest version of the app, its download address, and the oldest version still served ("" none). */
    public String latestVersion = "", downloadUrl = "", oldestSupported = "";
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Message ids by the "#key" that the data file gives the copies of one message in several mailboxes. */
    private final Map<String, Long> keys = new LinkedHashMap<>();
    private long lastId = 1000;

    private long nextId() {
        return ++lastId;
    }

    // ---- reading the data file ----

    /**
     * Reads the data file. Lines: "update VERSION URL" (the newest version of the app and its
     * download address) and "supported VERSION" (the oldest version still served); "account ADDRESS", then
     * "password P", "name N",
     * "labels L1, L2", "contact NAME | kind value | ...", "conversation LABELS";
     * in a conversation "message yyyy-MM-dd HH:mm [unread] [starred] [draft] [#key]" (copies
     * of one message in several mailboxes share a #key, hence an id), then
     * "from", "to", "cc", "bcc", "subject", "attach NAME | MIME | FILE" and "body",
     * whose lines run to a line "." (a body line starting with "." is written "..").
     * Files are relative to the data file's directory; "#" starts a comment line.
     */
    public static Mailbox read(Path file) throws IOException {
        Mailbox box = new Mailbox();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        Account account = null;
        Conversation conversation = null;
        Message message = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String key = space < 0 ? line : line.substring(0, space);
            String value = space < 0 ? "" : line.substring(space + 1).trim();
            try {
                switch (key) {
                    case "update":
                        box.latestVersion = value.substring(0, value.indexOf(' '));
                        box.downloadUrl = value.substring(value.indexOf(' ') + 1).trim();
                        break;
                    case "supported":
                        box.oldestSupported = value;
                        break;
                    case "account":
                        account = new Account(value);
                        box.accounts.put(value.toLowerCase(Locale.ROOT), account);
                        conversation = null;
                        message = null;
                        break;
                    case "password":
                        account.password = value;
                        break;
                    case "name":
                        account.name = value;
                        break;
                    case "labels":
                        for (String label : value.split(",")) {
                            account.labels.add(label.trim());
                        }
                        break;
                    case "contact": {
                        String[] parts = value.split("\\|");
                        Contact contact = new Contact(box.nextId(), parts[0].trim());
                        for (int p = 1; p < parts.length; p++) {
                            String field = parts[p].trim();
                            int sep = field.indexOf(' ');
                            contact.fields.add(new String[] {field.substring(0, sep), field.substring(sep + 1).trim()});
                        }
                        account.contacts.add(contact);
                        break;
                    }
                    case "conversation":
                        conversation = new Conversation(box.nextId());
                        for (String label : value.split(",")) {
                            if (!label.isBlank()) {
                                conversation.labels.add(label.trim());
                            }
                        }
                        account.conversations.add(conversation);
                        message = null;
                        break;
                    case "message": {
                        String[] words = value.split(" +");
                        String shared = words[words.length - 1].startsWith("#") ? words[words.length - 1] : null;
                        if (shared != null && !box.keys.containsKey(shared)) {
                            box.keys.put(shared, box.nextId());
                        }
                        message = new Message(shared != null ? box.keys.get(shared) : box.nextId());
                        message.date = parseDate(words[0] + " " + words[1]);
                        List<String> flags = Arrays.asList(words).subList(2, words.length);
                        message.unread = flags.contains("unread");
                        message.starred = flags.contains("starred");
                        message.draft = flags.contains("draft");
                        conversation.messages.add(message);
                        break;
                    }
                    case "from":
                        message.from = value;
                        break;
                    case "to":
                        message.to = value;
                        break;
                    case "cc":
                        message.cc = value;
                        break;
                    case "bcc":
                        message.bcc = value;
                        break;
                    case "subject":
                        message.subject = value;
                        break;
                    case "attach": {
                        String[] parts = value.split("\\|");
                        byte[] data = Files.readAllBytes(file.resolveSibling(parts[2].trim()));
                        message.attachments.add(new Attachment(String.valueOf(message.attachments.size() + 1),
                                parts[0].trim(), parts[1].trim(), data));
                        break;
                    }
                    case "body": {
                        StringBuilder body = new StringBuilder();
                        while (!lines.get(++i).equals(".")) {
                            String text = lines.get(i);
                            body.append(text.startsWith(".") ? text.substring(1) : text).append('\n');
                        }
                        message.body = body.toString();
                        break;
                    }
                    default:
                        throw new IOException("unknown line");
                }
            } catch (IOException | RuntimeException e) {
                throw new IOException(file + ":" + (i + 1) + ": " + e.getMessage() + ": " + line, e);
            }
        }
        return box;
    }

    static long parseDate(String text) {
        return LocalDateTime.parse(text, DATE).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    // ---- accounts ----

    /** Signs in: the account when the password is the one in the data file, else null. */
    public synchronized Account signIn(String address, String password) {
        Account account = accounts.get(address.toLowerCase(Locale.ROOT));
        return account != null && account.password.equals(password) ? account : null;
    }

    /** The account of an address, or null. */
    public synchronized Account account(String address) {
        return accounts.get(address.toLowerCase(Locale.ROOT));
    }

    private Account require(String address) {
        Account account = account(address);
        if (account == null) {
            throw new IllegalArgumentException("no account " + address);
        }
        return account;
    }

    // ---- listing and searching ----

    /** Whether the conversation shows in the view (a view name, or a user label). */
    public static boolean inView(Account owner, Conversation c, String view) {
        boolean hidden = c.labels.contains(SPAM) || c.labels.contains(TRASH);
        switch (view) {
            case INBOX:
                return c.labels.contains(INBOX) && !hidden;
            case STARRED:
                return c.isStarred() && !hidden;
            case SENT:
                return !hidden && c.messages.stream().anyMatch(m -> !m.draft && isFrom(m, owner.address));
            case DRAFTS:
                return c.hasDraft() && !c.labels.contains(TRASH);
            case ALL:
                return !hidden;
            case SPAM:
            case TRASH:
                return c.labels.contains(view);
            default:
                return c.labels.contains(view) && !hidden;
        }
    }

    private static boolean isFrom(Message m, String address) {
        return m.from.toLowerCase(Locale.ROOT).contains(address.toLowerCase(Locale.ROOT));
    }

    private static List<Conversation> newestFirst(List<Conversation> list) {
        list.sort(Comparator.comparingLong(Conversation::getDate).thenComparingLong(c -> c.id).reversed());
        return list;
    }

    private static List<Conversation> page(List<Conversation> list, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(count, 0))));
    }

    private List<Conversation> inView(Account account, String view) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : account.conversations) {
            if (inView(account, c, view)) {
                list.add(c);
            }
        }
        return newestFirst(list);
    }

    /** The conversations of a view, newest first, from offset, at most count. */
    public synchronized List<Conversation> list(String address, String view, int offset, int count) {
        return page(inView(require(address), view), offset, count);
    }

    /**
     * Searches, newest first. Terms are words or "quoted phrases"; a term
     * matches from, to, cc, subject and body, or only the part its prefix names:
     * from:, to:, cc:, bcc:, subject:; label:L, in:VIEW (in:anywhere) and
     * is:starred / is:unread / is:read test the conversation. Terms joined by OR
     * form one alternative; all alternatives must match one message. Spam and
     * Trash are searched only when the query names them.
     */
    public synchronized List<Conversation> search(String address, String query, int offset, int count) {
        Account account = require(address);
        List<List<String>> groups = new ArrayList<>();
        boolean or = false;
        for (String term : terms(query)) {
            if (term.equals("OR")) {
                or = true;
            } else if (or && !groups.isEmpty()) {
                groups.get(groups.size() - 1).add(term);
                or = false;
            } else {
                groups.add(new ArrayList<>(List.of(term)));
            }
        }
        String lower = query.toLowerCase(Locale.ROOT);
        boolean everywhere = lower.contains("in:spam") || lower.contains("in:trash") || lower.contains("in:anywhere");
        List<Conversation> found = new ArrayList<>();
        for (Conversation c : account.conversations) {
            if (!everywhere && (c.labels.contains(SPAM) || c.labels.contains(TRASH))) {
                continue;
            }
            for (Message m : c.messages) {
                if (groups.stream().allMatch(g -> g.stream().anyMatch(t -> matches(account, c, m, t)))) {
                    found.add(c);
                    break;
                }
            }
        }
        return page(newestFirst(found), offset, count);
    }

    private static List<String> terms(String query) {
        List<String> terms = new ArrayList<>();
        StringBuilder term = new StringBuilder();
        boolean quoted = false;
        for (char ch : (query + " ").toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
            } else if (Character.isWhitespace(ch) && !quoted) {
                if (term.length() > 0) {
                    terms.add(term.toString());
                    term.setLength(0);
                }
            } else {
                term.append(ch);
            }
        }
        return terms;
    }

    private static boolean matches(Account owner, Conversation c, Message m, String term) {
        int colon = term.indexOf(':');
        String field = colon > 0 ? term.substring(0, colon).toLowerCase(Locale.ROOT) : "";
        String word = (colon > 0 ? term.substring(colon + 1) : term).toLowerCase(Locale.ROOT);
        switch (field) {
            case "from":
                return contains(m.from, word);
            case "to":
                return contains(m.to, word);
            case "cc":
                return contains(m.cc, word);
            case "bcc":
                return contains(m.bcc, word);
            case "subject":
                return contains(m.subject, word);
            case "label":
                return c.labels.stream().anyMatch(l -> l.equalsIgnoreCase(word));
            case "in":
                return word.equals("anywhere") || inView(owner, c, word.equals("starred") ? STARRED : word);
            case "is":
                return word.equals("starred") ? c.isStarred() : word.equals("unread") ? c.isUnread()
                        : word.equals("read") && !c.isUnread();
            default:
                return contains(m.from, term.toLowerCase(Locale.ROOT)) || contains(m.to, term.toLowerCase(Locale.ROOT))
                        || contains(m.cc, term.toLowerCase(Locale.ROOT)) || contains(m.subject, term.toLowerCase(Locale.ROOT))
                        || contains(m.body, term.toLowerCase(Locale.ROOT));
        }
    }

    private static boolean contains(String text, String word) {
        return text.toLowerCase(Locale.ROOT).contains(word);
    }

    // ---- a conversation and its messages ----

    public synchronized Conversation conversation(String address, long conversationId) {
        for (Conversation c : require(address).conversations) {
            if (c.id == conversationId) {
                return c;
            }
        }
        return null;
    }

    private Conversation withMessage(Account account, long messageId) {
        for (Conversation c : account.conversations) {
            if (c.find(messageId) != null) {
                return c;
            }
        }
        return null;
    }

    /** Opens a conversation: its messages, oldest first; opening marks them read. Null when there is none. */
    public synchronized List<Message> open(String address, long conversationId) {
        Conversation c = conversation(address, conversationId);
        if (c == null) {
            return null;
        }
        for (Message m : c.messages) {
            m.unread = false;
        }
        return new ArrayList<>(c.messages);
    }

    /** The bytes and type of an attachment, or null. */
    public synchronized Attachment attachment(String address, long messageId, String attachmentId) {
        Conversation c = withMessage(require(address), messageId);
        if (c != null) {
            for (Attachment a : c.find(messageId).attachments) {
                if (a.id.equals(attachmentId)) {
                    return a;
                }
            }
        }
        return null;
    }

    // ---- actions ----

    /**
     * Applies an action to a conversation; star, unstar, read and unread apply
     * to one message when messageId is not 0 (star: else the newest message).
     * Returns false when there is no such conversation or action.
     */
    public synchronized boolean apply(String address, long conversationId, long messageId, String action) {
        Account account = require(address);
        Conversation c = conversation(address, conversationId);
        if (c == null) {
            return false;
        }
        Message one = messageId != 0 ? c.find(messageId) : null;
        switch (action) {
            case ARCHIVE:
                c.labels.remove(INBOX);
                break;
            case MOVE_TO_INBOX:
            case UNTRASH:
            case NOT_SPAM:
                c.labels.remove(TRASH);
                c.labels.remove(SPAM);
                c.labels.add(INBOX);
                break;
            case MOVE_TO_TRASH:
                c.labels.add(TRASH);
                c.labels.remove(INBOX);
                break;
            case REPORT_SPAM:
                c.labels.add(SPAM);
                c.labels.remove(INBOX);
                break;
            case MUTE:
                c.labels.add(MUTED);
                c.labels.remove(INBOX);
                break;
            case UNMUTE:
                c.labels.remove(MUTED);
                c.labels.add(INBOX);
                break;
            case STAR:
                (one != null ? one : c.messages.get(c.messages.size() - 1)).starred = true;
                break;
            case UNSTAR:
            case MARK_READ:
            case MARK_UNREAD:
                for (Message m : c.messages) {
                    if (one == null || m == one) {
                        if (action.equals(UNSTAR)) {
                            m.starred = false;
                        } else {
                            m.unread = action.equals(MARK_UNREAD);
                        }
                    }
                }
                break;
            case DELETE_FOREVER:
                account.conversations.remove(c);
                break;
            default:
                return false;
        }
        return true;
    }

    // ---- sending and drafts ----

    /**
     * Sends a message from the account: it lands in the sender's Sent (in the
     * conversation of the replied-to message when replyTo is not 0) and, unread, in
     * the Inbox of each recipient (to, cc, bcc) that has an account, joining the
     * recipient's copy of the same conversation if there is one (a muted one stays
     * out of the Inbox). Forwarded attachments are those of the replied-to message
     * with the given ids.
     */
    public synchronized Message send(String address, String to, String cc, String bcc, String subject, String body,
            long replyTo, String[] forwardedAttachmentIds) {
        Account sender = require(address);
        Message m = new Message(nextId());
        m.date = System.currentTimeMillis();
        m.from = sender.name.isEmpty() ? sender.address : sender.name + " <" + sender.address + ">";
        m.to = to;
        m.cc = cc;
        m.bcc = bcc;
        m.subject = subject;
        m.body = body;
        Conversation thread = replyTo != 0 ? withMessage(sender, replyTo) : null;
        if (thread != null && forwardedAttachmentIds != null) {
            for (Attachment a : thread.find(replyTo).attachments) {
                if (Arrays.asList(forwardedAttachmentIds).contains(a.id)) {
                    m.attachments.add(new Attachment(String.valueOf(m.attachments.size() + 1), a.name, a.mimeType, a.data));
                }
            }
        }
        if (thread == null) {
            thread = new Conversation(nextId());
            sender.conversations.add(thread);
        }
        thread.messages.add(m);

        Set<Account> recipients = new LinkedHashSet<>();
        for (String a : addresses(to + "," + cc + "," + bcc)) {
            Account r = account(a);
            if (r != null) {
                recipients.add(r);
            }
        }
        for (Account r : recipients) {
            Conversation copy = null;
            for (Message earlier : thread.messages) {
                copy = copy != null ? copy : withMessage(r, earlier.id);
            }
            if (copy == null) {
                copy = new Conversation(nextId());
                r.conversations.add(copy);
            }
            if (copy.find(m.id) == null) {
                Message received = m.copy();
                received.unread = true;
                copy.messages.add(received);
            } else {
                copy.find(m.id).unread = true;
            }
            if (!copy.labels.contains(MUTED)) {
                copy.labels.add(INBOX);
            }
        }
        return m;
    }

    /** The bare addresses in a comma list of "Name <address>" or "address". */
    static List<String> addresses(String list) {
        List<String> out = new ArrayList<>();
        for (String part : list.split(",")) {
            String a = part.trim();
            int lt = a.indexOf('<');
            if (lt >= 0 && a.indexOf('>', lt) > lt) {
                a = a.substring(lt + 1, a.indexOf('>', lt)).trim();
            }
            if (!a.isEmpty()) {
                out.add(a);
            }
        }
        return out;
    }

    // ---- contacts ----

    /** The account's contacts, by name. */
    public synchronized List<Contact> contacts(String address) {
        List<Contact> list = new ArrayList<>(require(address).contacts);
        list.sort(Comparator.comparing(c -> c.name.toLowerCase(Locale.ROOT)));
        return list;
    }

    /** The contacts that the account's conversations hold, those in the most conversations first, then by name. */
    public synchronized List<Contact> mostContacted(String address) {
        Map<Contact, Integer> counts = new LinkedHashMap<>();
        for (Contact c : contacts(address)) {
            int n = 0;
            for (Conversation conversation : require(address).conversations) {
                Set<String> held = new LinkedHashSet<>();
                for (Message m : conversation.messages) {
                    addresses(m.from + "," + m.to + "," + m.cc).forEach(a -> held.add(a.toLowerCase(Locale.ROOT)));
                }
                if (c.fields.stream()
                        .anyMatch(f -> f[0].equals("email") && held.contains(f[1].toLowerCase(Locale.ROOT)))) {
                    n++;
                }
            }
            if (n > 0) {
                counts.put(c, n);
            }
        }
        List<Contact> list = new ArrayList<>(counts.keySet());
        list.sort(Comparator.comparing(counts::get).reversed());
        return list;
    }

    /** The contacts whose name, address or number contains the query (case ignored), by name. */
    public synchronized List<Contact> searchContacts(String address, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        List<Contact> found = new ArrayList<>();
        for (Contact c : contacts(address)) {
            if (contains(c.name, q) || c.fields.stream().anyMatch(f -> contains(f[1], q))) {
                found.add(c);
            }
        }
        return found;
    }

    /** One contact, or null when it no longer exists. */
    public synchronized Contact contact(String address, long contactId) {
        for (Contact c : require(address).contacts) {
            if (c.id == contactId) {
                return c;
            }
        }
        return null;
    }
}

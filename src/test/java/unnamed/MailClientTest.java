package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.mail.ui.midp.GoogleMailMidlet;

import stubs.MailServer;
import stubs.Mailbox;

/** The mail engine of one account against the replacement mail server, over the MASF channel. */
public class MailClientTest {
    private static MailServer server;
    private static int port;
    private static int nextId = 100;

    private MasfServerTest.MemoryStorage storage;
    private BaseMidlet midlet;
    private Recorder ui;
    private MailClient client;

    /** Records the callbacks of the account, in order. */
    static class Recorder implements MailService {
        final Vector events = new Vector();

        private synchronized void add(Object[] event) {
            events.addElement(event);
            notifyAll();
        }

        synchronized int mark() {
            return events.size();
        }

        /** The first event of that name from the mark on, waited for. */
        synchronized Object[] await(String name, int mark) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (true) {
                for (int i = mark; i < events.size(); i++) {
                    Object[] event = (Object[]) events.elementAt(i);
                    if (event[0].equals(name)) {
                        return event;
                    }
                }
                long left = end - System.currentTimeMillis();
                assertTrue("no " + name, left > 0);
                wait(left);
            }
        }

        public void refreshAccounts(Message[] messages) { add(new Object[] { "refreshAccounts", messages }); }
        public void loginAccount(MailClient c, String user, String token, GraphicsCanvas image) { add(new Object[] { "loginAccount", user, token, image }); }
        public void sendDraft(MailClient c, TrackInfo draft) { add(new Object[] { "sendDraft", draft }); }
        public void saveDraft(MailClient c, TrackInfo draft) { add(new Object[] { "saveDraft", draft }); }
        public void showContact(MailRecipient contact) { add(new Object[] { "showContact", contact }); }
        public void updateConversations(MailClient c, Vector list, Hashtable changed) { add(new Object[] { "updateConversations", list, changed }); }
        public void fetchAttachmentTypes(Message m, String[] row, WrappedText text) { add(new Object[] { "fetchAttachmentTypes", m, row, text }); }
        public void viewFolder(MailClient c, String name) { add(new Object[] { "viewFolder", name }); }
        public void copyDraft(MailClient c, TrackInfo draft, TrackInfo copy) { add(new Object[] { "copyDraft", draft, copy }); }
        public void moveDraft(MailClient c, TrackInfo message, TrackInfo draft) { add(new Object[] { "moveDraft", message, draft }); }
        public void handleRequest(MailClient c, Request request, Object target) { add(new Object[] { "handleRequest", request.type }); }
        public void deleteFolder(MailClient c, String message) { add(new Object[] { "deleteFolder", message }); }
        public boolean isConnected(MailClient c) { return true; }
        public void unsubscribeFolder(MailFolder folder) { add(new Object[] { "unsubscribeFolder", folder }); }
        public void subscribeFolder(MailFolder folder) { add(new Object[] { "subscribeFolder", folder }); }
        public void sendMessage(MailClient c, TrackInfo draft, String reason) { add(new Object[] { "sendMessage", draft, reason }); }
        public void updateContacts(MailClient c, Object terms, MailRecipient[] contacts) { add(new Object[] { "updateContacts", terms, contacts }); }
        public void fetchMessages(Message m, String[] row, GraphicsCanvas image) { add(new Object[] { "fetchMessages", m, row, image }); }
        public void mergeConversations(Conversation2 previous, Conversation2 replacement) { add(new Object[] { "mergeConversations", previous, replacement }); }
        public String getAccountName(MailClient c) { return c.getUsername(); }
        public void selectConversation(Conversation2 conversation) { add(new Object[] { "selectConversation", conversation }); }
        public void selectConversations(Conversation2[] conversations) { add(new Object[] { "selectConversations", conversations }); }
        public void moveFolder(MailFolder previous, MailFolder replacement) { add(new Object[] { "moveFolder", previous, replacement }); }
        public void syncAccount(Message message) { add(new Object[] { "syncAccount", message }); }
        public void processRequest(MailClient c, Request request, Object target) { add(new Object[] { "processRequest", request.type }); }
        public void updateVersion(String version, String url, boolean supported) { }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MailServer(Paths.get("stubs/mailbox.txt"));
        server.start(0);
        port = server.getPort();
        StoreRegistry.setInstance(new RecordStore2(new MasfServerTest.MemoryStorage()));
        StoreRegistry.putLong("InstallId", 0x5EEDL);
        // the MASF channel is made once per run: point it at this server
        dropChannel();
        Dispatcher.start(new MasfClient(server.getUrl(), new DefaultStreamSource(false),
                "gmail", "2.0.6", "<unknown>", "Unknown"));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        dropChannel();
    }

    private static void dropChannel() throws Exception {
        Field instance = Dispatcher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The account keeps its records in the MIDlet's record store, and uses the
     * MIDlet for nothing else; the MIDlet is made without its constructor, which
     * needs a phone display.
     */
    private static BaseMidlet midletWith(CookieStorage root) throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        BaseMidlet midlet = (BaseMidlet) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, GoogleMailMidlet.class);
        Field rootField = BaseMidlet.class.getDeclaredField("root");
        rootField.setAccessible(true);
        rootField.set(midlet, root);
        return midlet;
    }

    private MailClient newClient(int id, Recorder listener) {
        MailClient account = new MailClient(midlet, id, new DefaultStreamSource(false), "alice", "example.com", "en",
                "L1");
        account.setUiListener(listener);
        account.setStoreListener(listener);
        return account;
    }

    @Before
    public void signIn() throws Exception {
        storage = new MasfServerTest.MemoryStorage();
        midlet = midletWith(storage);
        ui = new Recorder();
        client = newClient(nextId++, ui);
    }

    private Vector signInAndListInbox(MailFolder inbox) throws Exception {
        client.refresh(inbox);
        int mark = ui.mark();
        client.login("wonderland", null, null);
        return (Vector) ui.await("updateConversations", mark)[1];
    }

    private static Conversation2 withSubject(Vector list, String subject) {
        for (int i = 0; i < list.size(); i++) {
            Conversation2 conversation = (Conversation2) list.elementAt(i);
            if (conversation.subject.equals(subject)) {
                return conversation;
            }
        }
        throw new AssertionError("no conversation " + subject);
    }

    private static void waitUntilReady(MailClient account) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!account.isReady()) {
            assertTrue("the queued work did not reach the server", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void signsInAndListsTheInbox() throws Exception {
        int mark = ui.mark();
        client.login("not the password", null, null);
        assertEquals("The username or password you entered is incorrect.", ui.await("deleteFolder", mark)[1]);
        ui.await("loginAccount", mark);
        assertFalse(client.isAuthenticated());

        MailFolder inbox = new MailFolder(client, FolderIds.INBOX);
        Vector list = signInAndListInbox(inbox);
        assertTrue(client.isAuthenticated());
        Mailbox mailbox = server.getMailbox();
        assertEquals(mailbox.count("alice@example.com", "inbox"), list.size());
        assertEquals(list.size(), inbox.totalCount);
        assertEquals(mailbox.unreadCount("alice@example.com", "inbox"), inbox.cursor);
        Conversation2 lunch = withSubject(list, "Lunch on Friday?");
        assertSame(inbox, lunch.folder);
        assertEquals(3, lunch.count);
        assertTrue(lunch.isInInbox());
        assertTrue(lunch.title.indexOf("Bob") >= 0);
        assertTrue(withSubject(list, "Photos from the harbour").isUnread());
        assertTrue(withSubject(list, "Photos from the harbour").hasAttachment);
        assertNotNull(storage.readRecord("mail." + client.getId() + ".session"));
    }

    @Test
    public void learnsTheLabelsAndOpensALabelsView() throws Exception {
        int mark = ui.mark();
        signInAndListInbox(new MailFolder(client, FolderIds.INBOX));
        // the counts that follow the listing bring the account's labels
        for (boolean known = false; !known; mark++) {
            Object[] event = ui.await("unsubscribeFolder", mark);
            known = "Work".equals(((MailFolder) event[1]).name);
            mark = ui.events.indexOf(event);
        }
        mark = ui.mark();
        client.search("label:Work");
        assertEquals("Work", ui.await("viewFolder", mark)[1]);
    }

    @Test
    public void opensAConversationAndExpandsAMessage() throws Exception {
        Vector list = signInAndListInbox(new MailFolder(client, FolderIds.INBOX));
        Conversation2 lunch = withSubject(list, "Lunch on Friday?");
        int mark = ui.mark();
        client.open(lunch);
        Message[] messages = (Message[]) ui.await("refreshAccounts", mark)[1];
        assertEquals(3, messages.length);
        assertSame(client, messages[0].owner());
        assertNull(messages[0].body);
        assertNotNull(messages[2].body);
        assertTrue(messages[2].body.styleCount() == 0);
        assertFalse(server.getMailbox().conversation("alice@example.com", lunch.id.longValue()).isUnread());

        mark = ui.mark();
        client.fetch(messages[0], false);
        assertSame(messages[0], ui.await("syncAccount", mark)[1]);
        assertNotNull(messages[0].body);
        assertTrue(messages[0].isRead());

        Conversation2 tickets = withSubject(list, "Your train tickets to Edinburgh");
        mark = ui.mark();
        client.open(tickets);
        Message ticket = ((Message[]) ui.await("refreshAccounts", mark)[1])[0];
        assertEquals(1, ticket.body.styleCount());
        assertTrue(ticket.body.styleAt(0).label.startsWith("http://tickets.rail.example/"));
    }

    @Test
    public void starsAConversationHereAndOnTheServer() throws Exception {
        Vector list = signInAndListInbox(new MailFolder(client, FolderIds.INBOX));
        Conversation2 photos = withSubject(list, "Photos from the harbour");
        assertFalse(photos.isStarred());
        int mark = ui.mark();
        client.applyAction(photos, null, FolderIds.STAR);
        assertTrue(photos.isStarred());
        assertSame(photos, ui.await("selectConversation", mark)[1]);
        waitUntilReady(client);
        assertTrue(server.getMailbox().conversation("alice@example.com", photos.id.longValue()).isStarred());
    }

    @Test
    public void anUndoneArchiveComesBackAndReadingCountsInTheView() throws Exception {
        MailFolder inbox = new MailFolder(client, FolderIds.INBOX);
        Vector list = signInAndListInbox(inbox);
        Conversation2 agenda = withSubject(list, "Quarterly review agenda");
        int unread = inbox.cursor;
        int total = inbox.totalCount;
        Object undo = agenda.deleteMessage(FolderIds.ARCHIVE);
        client.applyAction(agenda, null, FolderIds.ARCHIVE);
        assertEquals(unread - 1, inbox.cursor);
        client.applyAction(agenda, null, undo);
        assertEquals(unread, inbox.cursor);
        assertEquals(total, inbox.totalCount);
        Conversation2 photos = withSubject(list, "Photos from the harbour");
        client.applyAction(photos, null, FolderIds.MARK_READ);
        assertEquals(unread - 1, inbox.cursor);
        client.applyAction(photos, null, FolderIds.MARK_UNREAD);
        assertEquals(unread, inbox.cursor);
        waitUntilReady(client);
    }

    @Test
    public void sendsAMessageThroughTheOutbox() throws Exception {
        signInAndListInbox(new MailFolder(client, FolderIds.INBOX));
        TrackInfo draft = new TextInputScreen(0, "Bob Builder <bob@example.com>", "", "", "Books for the club",
                "Shall we read Middlemarch next?", null, System.currentTimeMillis());
        int mark = ui.mark();
        client.send(draft, null, null);
        TrackInfo queued = (TrackInfo) ui.await("sendDraft", mark)[1];
        assertEquals("Books for the club", queued.getGenre());
        Object[] sent = ui.await("moveDraft", mark);
        assertSame(queued, sent[1]);
        assertNull(sent[2]);
        assertEquals(1, server.getMailbox().search("bob@example.com", "in:inbox Middlemarch", 0, 10).size());
        assertEquals(1, server.getMailbox().search("alice@example.com", "in:sent Middlemarch", 0, 10).size());

        mark = ui.mark();
        client.send(new TextInputScreen(0, "bob at example", "", "", "Oops", "No address", null, 42L), null, null);
        Object[] failed = ui.await("sendMessage", mark);
        assertEquals("Invalid Recipients", failed[2]);
        assertEquals("Oops", ((TrackInfo) failed[1]).getGenre());
    }

    @Test
    public void aMessageKnowsTheAddressesThatARepliesGoesTo() throws Exception {
        Vector list = signInAndListInbox(new MailFolder(client, FolderIds.INBOX));
        int mark = ui.mark();
        client.open(withSubject(list, "Quarterly review agenda"));
        Message agenda = ((Message[]) ui.await("refreshAccounts", mark)[1])[0];
        assertEquals("carol@example.org", agenda.replyTo);
        assertEquals("carol@example.org, dave@example.net", agenda.replyAll);
    }

    @Test
    public void searchesTheMailAndTheContactsAndOpensAnAttachment() throws Exception {
        signInAndListInbox(new MailFolder(client, FolderIds.INBOX));
        int mark = ui.mark();
        client.search("from:grandma");
        MailFolder results = (MailFolder) ui.await("subscribeFolder", mark)[1];
        assertSame(FolderIds.SEARCH, results.key);
        Vector found = (Vector) ui.await("updateConversations", mark)[1];
        assertEquals(1, found.size());
        assertEquals("Grandma's birthday", ((Conversation2) found.elementAt(0)).subject);
        assertSame(results, ((Conversation2) found.elementAt(0)).folder);

        mark = ui.mark();
        client.fetchDetails(new String[] { "carol" }, false);
        MailRecipient[] contacts = (MailRecipient[]) ui.await("updateContacts", mark)[2];
        assertEquals(1, contacts.length);
        assertEquals("Carol Singer", contacts[0].label);
        assertEquals("carol@example.org", contacts[0].email);
        assertTrue(contacts[0].isMarked());
        mark = ui.mark();
        client.requestPreview(contacts[0], 30, 30);
        MailRecipient details = (MailRecipient) ui.await("showContact", mark)[1];
        assertEquals(contacts[0].uid, details.uid);
        assertEquals(contacts[0].getEntryCount(), details.getEntryCount());

        mark = ui.mark();
        client.search("agenda");
        Vector agenda = (Vector) ui.await("updateConversations", mark)[1];
        mark = ui.mark();
        client.open((Conversation2) agenda.elementAt(0));
        Message message = ((Message[]) ui.await("refreshAccounts", mark)[1])[0];
        String[] row = message.getLabelRows()[0];
        assertEquals("agenda.txt", WrappedText.getDescription(row));
        assertEquals("text/plain", WrappedText.getValue(row));
        mark = ui.mark();
        client.fetchRecipients(message, row, 100, 100, false);
        Object[] text = ui.await("fetchAttachmentTypes", mark);
        assertSame(row, text[2]);
        assertTrue(((WrappedText) text[3]).styleCount() == 0);
    }

    @Test
    public void aQueuedActionSurvivesARestart() throws Exception {
        Vector list = signInAndListInbox(new MailFolder(client, FolderIds.INBOX));
        Conversation2 agenda = withSubject(list, "Quarterly review agenda");
        server.stop();
        boolean serving = false;
        try {
            client.applyAction(agenda, null, FolderIds.ARCHIVE);
            assertFalse(agenda.isInInbox());
            String ops = "mail." + client.getId() + ".ops";
            long end = System.currentTimeMillis() + 20000;
            while (storage.readRecord(ops) == null || storage.readRecord(ops).length <= 4) {
                assertTrue("the action was not saved", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
            client.dispose();

            // the application starts again: the account reads its records
            Recorder restarted = new Recorder();
            MailClient again = newClient(client.getId(), restarted);
            again.restore();
            assertTrue(again.isAuthenticated());
            assertFalse(again.isReady());
            server.start(port);
            serving = true;
            waitUntilReady(again);
        } finally {
            if (!serving) {
                server.start(port);
            }
        }
        assertFalse(server.getMailbox().conversation("alice@example.com", agenda.id.longValue()).labels
                .contains(Mailbox.INBOX));
    }
}

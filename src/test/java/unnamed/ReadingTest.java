/*
 * Drives one running app, signed in once for the whole class, through the Inbox list,
 * conversations, menus, attachments, refresh and search, and checks its screens against the stub
 * mailbox that it talks to. The tests share both that app and that mailbox, so each one starts
 * from the Inbox and any test that changes the server puts it back afterwards. Screen state is
 * read under app.lock(), and steps that depend on the server or on background loading poll with
 * waitFor instead of asserting at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Mailbox;

/**
 * Reading mail in alice's account: the Inbox list, a conversation and its messages, expanding one, its link and its
 * attachments, refreshing the list and searching.
 */
public class ReadingTest {
    /**
     * Started and signed in once in signIn and stopped in stop; every test uses it, so whatever
     * one test leaves on screen carries into the next unless inbox resets it.
     */
    private static App app;

    @BeforeClass
    public static void signIn() throws Exception {
        app = App.start();
        app.signIn("alice", "wonderland");
    }

    @AfterClass
    public static void stop() {
        app.stop();
    }

    /** Each test starts from the Inbox list. */
    @Before
    public void inbox() {
        // JUnit gives the tests no fixed order, so this puts each of them on the same starting
        // screen.
        app.goToInbox();
    }

    @Test
    public void theInboxListsItsConversationsNewestFirst() {
        synchronized (app.lock()) {
            // The expected title is derived from the stub mailbox: with 2 unread Inbox
            // conversations it reads Inbox (2) followed by the account name, and with none the
            // count is left out.
            int unread = app.mailbox().search("alice@example.com", "in:inbox is:unread", 0, 99).size();
            assertEquals(unread > 0 ? "Inbox (" + unread + ") - alice" : "Inbox - alice", app.title());
            assertEquals(Arrays.asList("Quarterly review agenda", "Lunch on Friday?", "Photos from the harbour",
                    "Your train tickets to Edinburgh"), app.subjects());
            // The second row holds a three-message conversation whose title lists its participants
            // with me first.
            MailConversation lunch = app.rows().get(1);
            assertEquals("me, Bob", lunch.title);
            assertEquals(3, lunch.count);
            assertTrue(app.rows().get(0).isStarred() && app.rows().get(0).hasAttachment);
            assertFalse(app.rows().get(3).isUnread());
        }
    }

    @Test
    public void aConversationOpensWithItsReadMessagesInOneGroupAndIsReadOnTheServer() {
        app.open("Lunch on Friday?");
        // Opening moves to the unread message, so its text showing is the sign that the
        // conversation has loaded.
        app.waitFor("the unread message's text", () -> app.shows("Actually, can we make it 13:00?"));
        synchronized (app.lock()) {
            assertEquals("Message 1 of 3", app.title());
            // The earlier read messages sit collapsed in one group, and no recipient line shows
            // for any message.
            assertTrue(app.shows("2 read messages"));
            assertFalse(app.shows("to Bob"));
        }
        // Marking the conversation read reaches the server after the screen shows, so the check
        // polls the stub mailbox by the conversation's id.
        long id = app.mailbox().search("alice@example.com", "subject:Lunch", 0, 1).get(0).id;
        app.waitFor("the server to mark it read",
                () -> !app.mailbox().conversation("alice@example.com", id).isUnread());
    }

    @Test
    public void theKeysMoveBetweenMessagesAndBackReturnsToTheList() {
        app.open("Lunch on Friday?");
        // Down is pressed until the title reaches the third message; one UP then lands on the read
        // group, which counts as message 1, not message 2.
        app.pressDownUntil("third message", () -> "Message 3 of 3".equals(app.title()));
        app.press(App.UP);
        app.waitFor("the read messages' group again", () -> "Message 1 of 3".equals(app.title()));
        // Back must land on the list with the conversation just read still selected.
        app.choose(StyleConstants.BACK);
        app.waitForScreen(ListPane.class, null);
        synchronized (app.lock()) {
            assertEquals("Lunch on Friday?", app.selectedRow().subject);
        }
    }

    @Test
    public void theGroupOpensAndAMessageExpandsAndCollapses() throws Exception {
        // a conversation that the other tests leave alone: the message expanded here stays fetched
        app.choose(Labels.SHOW_SEARCH);
        // The search narrows the list so that open can find this conversation's row.
        app.typeInTextBox("kickoff");
        app.open("Project kickoff");
        app.waitFor("the group", () -> app.shows("2 read messages"));
        // FIRE on the collapsed group opens it: a sender's name appears and the group line goes
        // away.
        app.press(App.FIRE);
        app.waitFor("the group's messages", () -> app.shows("Dave Fisher") && !app.shows("2 read messages"));
        app.pressDownUntil("second message", () -> "Message 2 of 3".equals(app.title()));
        // The second message starts collapsed, so its body must be absent before EXPAND.
        assertFalse(app.shows("I will bring the projector."));
        app.choose(ConversationCommands.EXPAND);
        app.waitFor("its text", () -> app.shows("I will bring the projector."));
        app.choose(ConversationCommands.COLLAPSE);
        app.waitFor("its text to go", () -> !app.shows("I will bring the projector."));
    }

    @Test
    public void messageDetailsShowTheHeadersInFull() {
        app.open("Quarterly review agenda");
        // The details command needs a selected message, so the test waits for the view to select
        // one first.
        app.waitFor("the message", () -> ((ConversationView) app.top()).selectedMessage() != null);
        app.choose(Labels.MESSAGE_ITEM);
        // The expected list is every text on the details screen in order: a heading, then each
        // header label followed by its full value.
        app.waitForScreen(MessageDetails.class, "Carol Singer <carol@example.org>");
        synchronized (app.lock()) {
            assertEquals(Arrays.asList("Message Details", "From:", "Carol Singer <carol@example.org>", "To:",
                    "Alice Liddell <alice@example.com>", "Cc:", "Dave Fisher <dave@example.net>", "Reply-To:",
                    "carol@example.org", "Date:", "Wed, Dec 9, 2026 at 14:30", "Subject:", "Quarterly review agenda"),
                    app.texts());
        }
    }

    @Test
    public void theHashKeyOpensMoreActions() {
        app.open("Quarterly review agenda");
        app.waitFor("the message", () -> ((ConversationView) app.top()).selectedMessage() != null);
        // The key opens a menu that must hold MUTE but not REPLY.
        app.press("#");
        app.waitFor("More actions", () -> app.topWindow() instanceof MenuLevel
                && ((MenuLevel) app.topWindow()).findItem(Labels.MUTE) != null
                && ((MenuLevel) app.topWindow()).findItem(ConversationCommands.REPLY) == null);
        // The right soft key is pressed until no MenuLevel is on top, so the next test starts with
        // no menu open.
        app.pressUntil(App.RIGHT_SOFT_KEY, "the menu to close", () -> !(app.topWindow() instanceof MenuLevel));
    }

    @Test
    public void aLinkOpensInThePhonesBrowser() {
        app.open("Your train tickets to Edinburgh");
        // Down moves through the message until the selection is a link.
        app.pressDownUntil("link", () -> ((ConversationView) app.top()).selectedLink() != null);
        app.choose(ConversationCommands.OPEN_LINK);
        // The link's URL is expected as a platform request rather than shown inside the app.
        app.waitForPlatformRequest("http://tickets.rail.example/view?booking=ABC123&lang=en");
    }

    @Test
    public void aTextAttachmentAndAnImageAttachmentShow() {
        app.open("Quarterly review agenda");
        // Down moves through the message until an attachment row is selected.
        app.pressDownUntil("attachment row", () -> ((ConversationView) app.top()).getSelectedAttachment() != null);
        app.choose(ConversationCommands.OPEN_ATTACHMENT);
        app.waitForScreen(AttachmentView.class, "agenda.txt");
        app.waitFor("the text", () -> app.shows("Hiring plan for the spring"));
        // Returning to the Inbox between the two attachments lets open find the second
        // conversation's row.
        app.goToInbox();
        app.open("Photos from the harbour");
        app.pressDownUntil("attachment row", () -> ((ConversationView) app.top()).getSelectedAttachment() != null);
        app.choose(ConversationCommands.OPEN_ATTACHMENT);
        AttachmentView viewer = app.waitForScreen(AttachmentView.class, "harbour.png");
        // The image arrives after the viewer appears, so the check polls the viewer's image label
        // until its image field is set.
        app.waitFor("the image", () -> App.field(App.field(viewer, "imageLabel"), "image"));
    }

    @Test
    public void refreshShowsWhatChangedOnTheServer() {
        // The row's id is the conversation id that the stub mailbox acts on.
        long tickets = app.waitForRow("Your train tickets to Edinburgh").id.longValue();
        // Each server change is followed by REFRESH and a wait, since the list only learns of it
        // on refresh.
        app.mailbox().apply("alice@example.com", tickets, 0, Mailbox.MARK_UNREAD);
        app.choose(ListCommands.REFRESH);
        app.waitFor("the row to show unread", () -> app.waitForRow("Your train tickets to Edinburgh").isUnread());
        app.mailbox().apply("alice@example.com", tickets, 0, Mailbox.ARCHIVE);
        app.choose(ListCommands.REFRESH);
        app.waitFor("the row to leave", () -> !app.subjects().contains("Your train tickets to Edinburgh"));
        // Moving it back to the Inbox restores the list that the other tests expect.
        app.mailbox().apply("alice@example.com", tickets, 0, Mailbox.MOVE_TO_INBOX);
        app.choose(ListCommands.REFRESH);
        app.waitForRow("Your train tickets to Edinburgh");
    }

    @Test
    public void aConversationOpenedAgainShowsWhatChangedInItOnTheServer() {
        app.open("Your train tickets to Edinburgh");
        // The first open and back fetch the messages, so the second open has copies to show before
        // the server's answer.
        app.choose(StyleConstants.BACK);
        long tickets = app.waitForRow("Your train tickets to Edinburgh").id.longValue();
        // The star is set on the server only; the app learns of it when it fetches the
        // conversation again.
        app.mailbox().apply("alice@example.com", tickets, 0, Mailbox.STAR);
        try {
            // the messages fetched before show at once, then the server's copies of them
            ConversationView view = app.open("Your train tickets to Edinburgh");
            app.waitFor("the message to show starred", () -> ((MessageBlock) ((Container) App.field(view,
                    "messages")).getChild(0)).getSelectedItem().isStarred());
        } finally {
            // Unstarring in finally leaves the shared mailbox as the other tests expect, even if
            // the wait fails.
            app.mailbox().apply("alice@example.com", tickets, 0, Mailbox.UNSTAR);
        }
    }

    @Test
    public void searchListsTheMatchesAndSaysWhenThereAreNone() throws Exception {
        app.choose(Labels.SHOW_SEARCH);
        // A query of spaces only starts no search, so the title still names the Inbox.
        app.typeInTextBox("   ");
        synchronized (app.lock()) {
            assertTrue(app.title().startsWith("Inbox"));
        }
        app.choose(Labels.SHOW_SEARCH);
        app.typeInTextBox("from:grandma");
        app.waitForRow("Grandma's birthday");
        synchronized (app.lock()) {
            // A search title is the query in quotes followed by the number of matches.
            assertEquals("\"from:grandma\" (1)", app.title());
            assertEquals(1, app.rows().size());
        }
        app.choose(Labels.SHOW_SEARCH);
        // in:spam reaches conversations that are outside the Inbox.
        app.typeInTextBox("in:spam prize");
        app.waitForRow("You have won a prize!!!");
        app.choose(Labels.SHOW_SEARCH);
        app.typeInTextBox("zeppelin");
        // With no match the list screen shows a message naming the query, and the title must still
        // be set.
        app.waitForScreen(ListPane.class, "No results matched \"zeppelin\".");
        assertNotNull(app.title());
    }
}

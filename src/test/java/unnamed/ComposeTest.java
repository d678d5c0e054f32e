/*
 * Shares one app, signed in once, across all tests, each of which starts from the Inbox. A test
 * drives the composer through key presses, menu commands and typed text, then checks the
 * composer's own fields, the drafts or Outbox view, or what the stub server holds after the send.
 * It polls through waitFor, since sending happens apart from the screen. The Outbox test stops the
 * server to hold its messages and serves again before checking delivery.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Mailbox;

/**
 * Writing mail as alice: composing and sending (the mistakes that it checks), replies and forwards, Cc and Bcc with
 * recipients from the contacts, finishing later or discarding (also when the clear key closes the composer), resuming
 * a mobile draft or a message held in the Outbox, and a note to self.
 */
public class ComposeTest {
    /** The key code of the phone's clear key, as program.jad gives it. */
    private static final int CLEAR_KEY = -8;
    /**
     * Created once for the class, so every test shares the same signed-in session and the same
     * server mailbox, and mail sent by one test stays there for the next.
     */
    private static App app;

    @BeforeClass
    public static void signIn() throws Exception {
        app = App.start("MailNoteEnabled: true");
        app.signIn("alice", "wonderland");
    }

    @AfterClass
    public static void stop() {
        app.stop();
    }

    @Before
    public void inbox() {
        app.goToInbox();
    }

    private static ComposeView composer() {
        return app.waitForScreen(ComposeView.class, null);
    }

    /** The conversations of the account on the server that the query finds. */
    private static List<Mailbox.Conversation> found(String account, String query) {
        return app.mailbox().search(account, query, 0, 99);
    }

    private static void waitForServer(String what, String account, String query) {
        // Polls the stub server until the query finds at least one conversation; the description
        // names what is awaited, as in "the server to deliver it".
        app.waitFor("the server to " + what, () -> !found(account, query).isEmpty());
    }

    @Test
    public void aNewMessageGoesToItsRecipient() throws Exception {
        app.press("2");
        ComposeView composer = composer();
        assertEquals("Compose Mail", app.title());
        // Each type call fills the next field in turn: recipient, then subject, then body, as the
        // subject checks in the later tests rely on.
        app.type("bob@example.com");
        app.type("Books for the club");
        app.type("Shall we read Middlemarch next?");
        app.choose(ComposeFormCommands.SEND);
        app.waitForScreen(ListPane.class, null);
        waitForServer("deliver it", "bob@example.com", "in:inbox Middlemarch");
        // Checked only once the recipient has the mail, by which time the sender's copy is
        // expected in Sent, so no wait is needed.
        assertFalse(found("alice@example.com", "in:sent Middlemarch").isEmpty());
    }

    @Test
    public void sendingWithoutRecipientsIsRefusedAndAnInvalidOneGoesToMobileDrafts() throws Exception {
        app.choose(Labels.COMPOSE);
        composer();
        app.choose(ComposeFormCommands.SEND);
        app.waitForDialog("Please specify some recipients for your message.");
        app.answer(MailController.getOkLabel());
        composer();

        // This text is no valid address, so sending fails with a dialog and the message is kept in
        // Mobile Drafts, which the second pane lists under its subject.
        app.type("bob at example");
        app.type("Oops");
        app.choose(ComposeFormCommands.SEND);
        app.waitForDialog("Invalid recipients");
        app.answer(MailController.getOkLabel());
        app.choose(Labels.SHOW_SECOND_PANE);
        app.waitForScreen(DetailView.class, "Oops");
    }

    @Test
    public void replyReplyToAllAndForwardAreAddressedFromTheMessage() throws Exception {
        app.open("Quarterly review agenda");
        app.choose(ConversationCommands.REPLY_ALL);
        // Reply to all takes its addresses from the message, joined by a comma and a space.
        assertEquals("carol@example.org, dave@example.net", composer().getTo());
        // No dialog is answered here: discarding a reply nothing was typed into goes straight back
        // to the conversation, unlike the composer below where a picked recipient makes Discard
        // ask first.
        app.choose(ComposeFormCommands.DISCARD);
        app.waitForScreen(ConversationView.class, null);
        app.choose(ConversationCommands.FORWARD);
        assertEquals("", composer().getTo());
        assertTrue(app.shows("agenda.txt"));
        app.choose(ComposeFormCommands.DISCARD);
        app.waitForScreen(ConversationView.class, null);

        app.choose(ConversationCommands.REPLY);
        ComposeView composer = composer();
        assertEquals("carol@example.org", composer.getTo());
        assertEquals("Reply", app.title());
        app.type("I will bring the figures.");
        app.choose(ComposeFormCommands.SEND);
        // Two messages in the conversation on the server, the original and the reply, show that
        // the reply joined it rather than starting a new conversation.
        app.waitFor("the reply to join the conversation on the server", () -> app.mailbox()
                .search("alice@example.com", "subject:\"Quarterly review agenda\"", 0, 1).get(0).messages.size() == 2);
    }

    @Test
    public void ccAndBccShowAndARecipientComesFromTheContacts() throws Exception {
        app.choose(Labels.COMPOSE);
        composer();
        assertFalse(app.shows(MailController.getCcLabel()));
        app.choose(ComposeFormCommands.MORE_FIELDS);
        app.waitFor("the Cc and Bcc fields", () -> app.shows(MailController.getCcLabel())
                && app.shows(MailController.getBccLabel()));
        app.choose(ComposeFormCommands.LOOKUP);
        ContactList picker = app.waitForScreen(ContactList.class, null);
        app.waitFor("Carol in the contacts", () -> app.shows("Carol Singer"));
        app.pressDownUntil("Carol", () -> picker.getRecipient() != null
                && "Carol Singer".equals(picker.getRecipient().label));
        // Fire on the row and then Pick put the contact into To, written as the quoted name before
        // the address in angle brackets.
        app.press(App.FIRE);
        app.choose(ContactCommands.PICK);
        ComposeView composer = composer();
        assertTrue(composer.getTo(), composer.getTo().startsWith("\"Carol Singer\" <carol"));
        app.choose(ComposeFormCommands.DISCARD);
        // Once a recipient was added the composer counts as changed, so Discard asks first; only
        // that word of the prompt is matched.
        app.waitForDialog("discard");
        app.answer(MailController.getYesLabel());
        app.waitForScreen(ListPane.class, null);
    }

    @Test
    public void finishLaterKeepsADraftThatResumesAndDiscardDropsOne() throws Exception {
        app.choose(Labels.COMPOSE);
        composer();
        app.type("erin@example.com");
        app.type("Soup recipe");
        // Finish later keeps the message as a draft and goes back to the list without sending it.
        app.choose(ComposeFormCommands.SAVE_DRAFT);
        app.waitForScreen(ListPane.class, null);
        app.choose(Labels.SHOW_SECOND_PANE);
        DetailView drafts = app.waitForScreen(DetailView.class, "Soup recipe");
        app.choose(ConversationCommands.EDIT_MESSAGE);
        assertEquals("Soup recipe", composer().getSubject());
        app.choose(ComposeFormCommands.SEND);
        waitForServer("send the resumed draft", "alice@example.com", "in:sent subject:\"Soup recipe\"");

        app.goToInbox();
        app.choose(Labels.COMPOSE);
        composer();
        app.type("erin@example.com");
        app.choose(ComposeFormCommands.DISCARD);
        app.waitForDialog("Are you sure you want to discard this message?");
        app.answer(MailController.getYesLabel());
        app.waitForScreen(ListPane.class, null);
        // The same drafts view is read again: zero means the resumed draft left the drafts when
        // sent and the discarded message never entered them.
        assertEquals(0, drafts.size());
    }

    @Test
    public void aReplyToOnesOwnMessageGoesToItsRecipients() throws Exception {
        app.open("Lunch on Friday?");
        // The conversation groups earlier read messages under one collapsed row; Fire opens it,
        // and the test waits until the selected message is the account's own, shown with sender
        // "me".
        app.waitFor("the read messages' group", () -> app.shows("2 read messages"));
        app.press(App.FIRE);
        app.waitFor("alice's own message", () -> ((ConversationView) app.top()).selectedMessage() != null
                && "me".equals(((ConversationView) app.top()).selectedMessage().sender));
        app.choose(ConversationCommands.REPLY);
        assertEquals("bob@example.com", composer().getTo());
    }

    @Test
    public void theClearKeyClosesAChangedComposerAndEachAnswerDoesWhatItSays() throws Exception {
        app.choose(Labels.COMPOSE);
        composer();
        app.type("erin@example.com");
        app.type("Garden tools");
        // The composer has changed, so the clear key asks whether to discard the draft instead of
        // closing at once.
        app.press(CLEAR_KEY);
        app.waitForDialog(MailController.getDiscardDraftPrompt());
        // A second press of the clear key while the prompt shows dismisses it, leaving the
        // composer open with nothing discarded.
        app.press(CLEAR_KEY);
        app.waitFor("the composer again", () -> app.dialog() == null && app.top() instanceof ComposeView);
        app.press(CLEAR_KEY);
        app.waitForDialog(MailController.getDiscardDraftPrompt());
        app.answer(ComposeFormCommands.SAVE_DRAFT.label);
        app.waitForScreen(ListPane.class, null);
        app.choose(Labels.SHOW_SECOND_PANE);
        DetailView drafts = app.waitForScreen(DetailView.class, "Garden tools");
        int kept = drafts.size();

        app.goToInbox();
        app.choose(Labels.COMPOSE);
        composer();
        app.type("erin@example.com");
        app.press(CLEAR_KEY);
        app.waitForDialog(MailController.getDiscardDraftPrompt());
        app.answer(ComposeFormCommands.DISCARD.label);
        app.waitForScreen(ListPane.class, null);
        assertEquals(kept, drafts.size());
    }

    @Test
    public void theAutosavedCopyIsTheComposersOwnDraftAskedAboutAndDiscardedWithIt() throws Exception {
        app.choose(Labels.SHOW_SECOND_PANE);
        DetailView drafts = app.waitForScreen(DetailView.class, null);
        int kept = drafts.size();
        // Runs twice, closing by the clear key and then by the Discard command, so both ways must
        // drop the autosaved copy.
        for (boolean clearKey : new boolean[] {true, false}) {
            app.goToInbox();
            app.choose(Labels.COMPOSE);
            composer();
            app.type("erin@example.com");
            app.type("Bird feeder");
            // the composer's autosave, as its timer runs it after a minute
            new ReconnectTask(app.controller).run();
            assertEquals(kept + 1, drafts.size());
            if (clearKey) {
                app.press(CLEAR_KEY);
                app.waitForDialog(MailController.getDiscardDraftPrompt());
                app.answer(ComposeFormCommands.DISCARD.label);
            } else {
                app.choose(ComposeFormCommands.DISCARD);
                app.waitForDialog("Are you sure you want to discard this message?");
                app.answer(MailController.getYesLabel());
            }
            app.waitForScreen(ListPane.class, null);
            // Back to kept: the autosaved copy belonged to this composer and was discarded with
            // it.
            assertEquals(kept, drafts.size());
        }
    }

    @Test
    public void aMessageResumedFromTheOutboxIsSentOnceAndADiscardedOneNever() throws Exception {
        // With the server stopped, each send below stays in the Outbox; serve brings the server
        // back once both are held.
        app.stop();
        for (String subject : new String[] {"Held one", "Held two"}) {
            app.choose(Labels.COMPOSE);
            composer();
            app.type("bob@example.com");
            app.type(subject);
            app.choose(ComposeFormCommands.SEND);
            app.waitForScreen(ListPane.class, null);
        }
        app.choose(Labels.SHOW_FIRST_PANE);
        // The first pane shows the Outbox; this waits until the second held message is listed.
        DetailView outbox = app.waitForScreen(DetailView.class, "Held two");
        for (String subject : new String[] {"Held one", "Held two"}) {
            // Moves the selection down until the Outbox's selected message has this subject, then
            // opens it for editing.
            app.pressDownUntil(subject, () -> outbox.message() != null && subject.equals(outbox.message().getSubject()));
            app.choose(ConversationCommands.EDIT_MESSAGE);
            composer();
            if (subject.equals("Held one")) {
                app.choose(ComposeFormCommands.SEND);
            } else {
                app.choose(ComposeFormCommands.DISCARD);
                app.waitForDialog("Are you sure you want to discard this message?");
                app.answer(MailController.getYesLabel());
            }
            app.waitForScreen(DetailView.class, null);
        }
        app.serve();
        waitForServer("deliver the resumed message", "bob@example.com", "in:inbox subject:\"Held one\"");
        // Waits until idle so that any second copy would already be on the server before the
        // count.
        app.waitUntilIdle();
        // One message in its conversation means the resumed message went out once, and no
        // conversation for the other means the discarded one never did.
        assertEquals(1, found("bob@example.com", "subject:\"Held one\"").get(0).messages.size());
        assertTrue(found("bob@example.com", "subject:\"Held two\"").isEmpty());
    }

    @Test
    public void aNoteToSelfIsAddressedToTheAccount() throws Exception {
        app.choose(Labels.NOTE_TO_SELF);
        ComposeView composer = composer();
        assertEquals("alice@example.com", composer.getTo());
        assertEquals("Note", composer.getSubject());
        app.type("Buy a pumpkin");
        app.choose(ComposeFormCommands.SEND);
        waitForServer("deliver the note", "alice@example.com", "in:inbox pumpkin");
    }
}

/*
 * Starts one app with extra mail built as text, an account with 25 Inbox conversations, and signs
 * into it. The list test pages with the left and right keys and moves to the end so that the app
 * fetches the older conversations. The message test follows the link that loads the rest of a
 * clipped body, and the feedback test reads the composer that Send Feedback fills in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A google.com account with a long Inbox and a long message: paging through the list, loading more conversations,
 * showing the whole of a clipped message, and sending feedback.
 */
public class LongMailTest {
    private static App app;

    /** 25 conversations in the Inbox of dora@google.com, the newest with a body longer than the server sends. */
    private static String mail() {
        // Each conversation is a block of header lines, then "body", then its text, ended by a
        // line holding one dot.
        StringBuilder mail = new StringBuilder("account dora@google.com\npassword explorer\nname Dora\n");
        for (int i = 1; i <= 25; i++) {
            // Days run from 01 to 25, so Note 25 is the newest and leads the list.
            mail.append("conversation inbox\nmessage 2026-11-").append(String.format("%02d", i))
                    .append(" 10:00\nfrom Bob Builder <bob@example.com>\nto dora@google.com\nsubject Note ").append(i)
                    .append("\nbody\n");
            for (int line = 0; line < (i == 25 ? 60 : 1); line++) {
                mail.append("Line ").append(line).append(" of note ").append(i).append(", with some words.\n");
            }
            mail.append(".\n");
        }
        return mail.toString();
    }

    @BeforeClass
    public static void signIn() throws Exception {
        app = App.startWithMoreMail(mail(), "MailFeedbackAddress: feedback@example.com");
        app.signIn("dora@google.com", "explorer");
    }

    @AfterClass
    public static void stop() {
        app.stop();
    }

    @Test
    public void theListPagesAndLoadsMoreAtItsEnd() {
        app.goToInbox();
        synchronized (app.lock()) {
            // The first fetch lists 20 of the 25 rows, with the newest selected.
            assertEquals(20, app.rows().size());
            assertEquals("Note 25", app.selectedRow().subject);
        }
        // Right moves the selection by a page, so its index jumps past 1; Left below must bring it
        // back by more than one row.
        app.pressUntil(App.RIGHT, "a page down", () -> app.rows().indexOf(app.selectedRow()) > 1);
        int paged;
        synchronized (app.lock()) {
            paged = app.rows().indexOf(app.selectedRow());
        }
        app.pressUntil(App.LEFT, "a page up", () -> app.rows().indexOf(app.selectedRow()) < paged - 1);
        // Stops when the older conversations have arrived or the selection sits on the last row.
        app.pressDownUntil("the end of the list", () -> app.rows().size() == 25
                || app.rows().indexOf(app.selectedRow()) == app.rows().size() - 1);
        app.waitFor("the older conversations", () -> app.rows().size() == 25);
        app.select("Note 1");
    }

    @Test
    public void aClippedMessageShowsWholeFromItsLink() {
        app.goToInbox();
        app.open("Note 25");
        app.waitFor("the clipped text", () -> app.shows("Line 1 of note 25"));
        // Only part of the body came from the server, so its last line is missing until the link
        // is followed.
        assertTrue(!app.shows("Line 59 of note 25"));
        app.pressDownUntil("the link to the whole message",
                () -> "fetchall".equals(((ConversationView) app.top()).selectedLink()));
        app.choose(ConversationCommands.OPEN_LINK);
        app.waitFor("the whole text", () -> app.shows("Line 59 of note 25"));
    }

    @Test
    public void feedbackIsWrittenToTheFeedbackAddress() throws Exception {
        app.goToInbox();
        app.choose(Labels.SEND_FEEDBACK);
        ComposeView composer = app.waitForScreen(ComposeView.class, null);
        assertEquals("feedback@example.com", composer.getTo());
        assertEquals("Google Mail Client Feedback", composer.getSubject());
        assertTrue(composer.getBody(), composer.getBody().indexOf("Version: 2.0.6") >= 0);
        app.goToInbox();
    }
}

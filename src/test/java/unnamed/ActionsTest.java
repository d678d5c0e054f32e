/*
 * Runs the action tests on one App, signed in as alice with Spam and Trash shown in the menu, and
 * starts each test from the Inbox. Each test does an action on the client, waits for the row to
 * change or leave the list, then polls the server's mailbox through onServer until the change has
 * arrived. The tests share the server's mailbox without resetting it, so those that reuse "Lunch
 * on Friday?" put it back as they found it: the star and the read state are each toggled twice,
 * and the archive is undone.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Mailbox;

/**
 * The actions on a conversation, from the keys and the Actions menu of the list: each changes the row or takes it out
 * of the view it no longer belongs to, and reaches the server's mailbox.
 */
public class ActionsTest {
    private static final String ALICE = "alice@example.com";
    private static App app;

    @BeforeClass
    public static void signIn() throws Exception {
        app = App.start();
        app.signIn("alice", "wonderland");
        app.showInMenu("Spam", "Trash");
    }

    @AfterClass
    public static void stop() {
        app.stop();
    }

    @Before
    public void inbox() {
        app.goToInbox();
    }

    /** The server's copy of the conversation with that subject. */
    private static Mailbox.Conversation onServer(String subject) {
        // The in:anywhere query finds the conversation whatever labels it carries, so the same
        // lookup works whether it is in the Inbox, Spam or Trash; only the first match is taken.
        return app.mailbox().search(ALICE, "in:anywhere subject:\"" + subject + "\"", 0, 1).get(0);
    }

    /**
     * The description is prefixed so that the wait's message reads as "the server to ...".
     */
    private static void waitForServer(String what, Callable<Boolean> probe) {
        app.waitFor("the server to " + what, probe);
    }

    private static void waitForRowToLeave(String subject) {
        app.waitFor(subject + " to leave the list", () -> !app.subjects().contains(subject));
    }

    @Test
    public void archiveTakesTheConversationOutOfTheInbox() {
        app.select("Photos from the harbour");
        // The 9 key archives the selected conversation, as the checks below show.
        app.press("9");
        waitForRowToLeave("Photos from the harbour");
        waitForServer("archive it", () -> !onServer("Photos from the harbour").labels.contains(Mailbox.INBOX));
    }

    @Test
    public void moveToInboxBringsAConversationBack() {
        app.choose(Labels.GO_ALL_MAIL);
        app.waitForScreen(ListPane.class, "All Mail");
        app.select("Recipe for the soup");
        app.choose(Labels.MOVE_TO_INBOX);
        waitForServer("put it in the Inbox", () -> onServer("Recipe for the soup").labels.contains(Mailbox.INBOX));
        app.choose(Labels.GO_INBOX);
        app.waitForRow("Recipe for the soup");
    }

    @Test
    public void moveToInboxFromTheTrashTakesTheRowOutAtOnceAndAViewEmptiedOnTheServerShowsNoRow() throws Exception {
        // The conversation is put in the Trash on the server itself, so the Trash view fetched
        // next holds it.
        long birthday = onServer("Grandma's birthday").id;
        app.mailbox().apply(ALICE, birthday, 0, Mailbox.MOVE_TO_TRASH);
        app.choose(Labels.GO_TRASH);
        app.waitForScreen(ListPane.class, "Trash");
        app.select("Grandma's birthday");
        // With the app stopped, the row has to leave the Trash list without any answer from the
        // server; serve then lets the move reach the mailbox.
        app.stop();
        app.choose(Labels.MOVE_TO_INBOX);
        waitForRowToLeave("Grandma's birthday");
        app.serve();
        waitForServer("put it in the Inbox", () -> onServer("Grandma's birthday").labels.contains(Mailbox.INBOX)
                && !onServer("Grandma's birthday").labels.contains(Mailbox.TRASH));

        // This search view is filled from the server: once the server trashes the conversation
        // again, a refresh has to empty the view instead of keeping the old row.
        app.choose(Labels.SHOW_SEARCH);
        app.typeInTextBox("from:grandma");
        app.waitForRow("Grandma's birthday");
        app.mailbox().apply(ALICE, birthday, 0, Mailbox.MOVE_TO_TRASH);
        app.choose(ListCommands.REFRESH);
        waitForRowToLeave("Grandma's birthday");
    }

    @Test
    public void deleteMovesToTrashAndDeleteForeverRemoves() {
        app.choose(Labels.GO_ALL_MAIL);
        app.waitForScreen(ListPane.class, "All Mail");
        app.select("Book club: next title");
        app.choose(Labels.MOVE_TO_TRASH);
        waitForRowToLeave("Book club: next title");
        waitForServer("put it in the Trash", () -> onServer("Book club: next title").labels.contains(Mailbox.TRASH));

        app.choose(Labels.GO_TRASH);
        app.waitForScreen(ListPane.class, "Trash");
        app.select("Garden Weekly: winter pruning");
        app.choose(Labels.DELETE_FOREVER);
        // Deleted forever means that not even an in:anywhere search finds it.
        waitForServer("delete it", () -> app.mailbox().search(ALICE, "in:anywhere Garden", 0, 1).isEmpty());
    }

    @Test
    public void reportSpamAndNotSpam() {
        app.select("Your train tickets to Edinburgh");
        // The 8 key reports the selected conversation as spam.
        app.press("8");
        waitForRowToLeave("Your train tickets to Edinburgh");
        waitForServer("put it in Spam", () -> onServer("Your train tickets to Edinburgh").labels.contains(Mailbox.SPAM));

        app.choose(Labels.GO_SPAM);
        app.waitForScreen(ListPane.class, "Spam");
        app.select("You have won a prize!!!");
        app.choose(Labels.NOT_SPAM);
        // Not spam counts as done once the Inbox label is back on the server.
        waitForServer("take it out of Spam", () -> onServer("You have won a prize!!!").labels.contains(Mailbox.INBOX));
    }

    @Test
    public void theStarKeyStarsAndUnstars() {
        app.select("Lunch on Friday?");
        app.press("*");
        // waitForRow returns the current row, so the star is checked on the client before it is
        // checked on the server.
        app.waitFor("the star", () -> app.waitForRow("Lunch on Friday?").isStarred());
        waitForServer("star it", () -> onServer("Lunch on Friday?").isStarred());
        app.press("*");
        app.waitFor("the star to go", () -> !app.waitForRow("Lunch on Friday?").isStarred());
        waitForServer("unstar it", () -> !onServer("Lunch on Friday?").isStarred());
    }

    @Test
    public void theReadKeyMarksReadAndUnread() {
        app.select("Lunch on Friday?");
        // The read state is captured first, so the test holds whichever state the conversation
        // starts in, and the two presses of 3 return it to that state.
        boolean unread = app.waitForRow("Lunch on Friday?").isUnread();
        app.press("3");
        app.waitFor("the row's read state to change", () -> app.waitForRow("Lunch on Friday?").isUnread() != unread);
        waitForServer("change its read state", () -> onServer("Lunch on Friday?").isUnread() != unread);
        app.press("3");
        app.waitFor("the row's read state back", () -> app.waitForRow("Lunch on Friday?").isUnread() == unread);
        waitForServer("change its read state back", () -> onServer("Lunch on Friday?").isUnread() == unread);
    }

    @Test
    public void muteTakesTheConversationOutOfTheInboxAndUndoBringsItBack() {
        app.select("Quarterly review agenda");
        app.choose(Labels.MUTE);
        waitForRowToLeave("Quarterly review agenda");
        waitForServer("mute it", () -> onServer("Quarterly review agenda").labels.contains(Mailbox.MUTED));
        // The undo entry is named after the last action.
        app.choose("Undo Mute conversation");
        app.waitForRow("Quarterly review agenda");
        waitForServer("put it back in the Inbox", () -> onServer("Quarterly review agenda").labels.contains(Mailbox.INBOX)
                && !onServer("Quarterly review agenda").labels.contains(Mailbox.MUTED));
    }

    @Test
    public void removeFromTheCurrentViewOfAllMailMovesToTheInbox() {
        app.choose(Labels.GO_ALL_MAIL);
        app.waitForScreen(ListPane.class, "All Mail");
        app.select("Project kickoff");
        // In All Mail, removing a conversation from the current view is expected to move it into
        // the Inbox.
        app.choose(Labels.REMOVE_FROM_VIEW);
        waitForServer("put it in the Inbox", () -> onServer("Project kickoff").labels.contains(Mailbox.INBOX));
    }

    @Test
    public void undoPutsAnArchivedConversationBack() {
        app.select("Lunch on Friday?");
        app.choose(Labels.ARCHIVE);
        waitForRowToLeave("Lunch on Friday?");
        waitForServer("archive it", () -> !onServer("Lunch on Friday?").labels.contains(Mailbox.INBOX));
        app.choose("Undo Archive");
        app.waitForRow("Lunch on Friday?");
        waitForServer("have it in the Inbox again", () -> onServer("Lunch on Friday?").labels.contains(Mailbox.INBOX));
        // Once the undo has been used, its entry is gone from the menu.
        assertFalse(App.labels(app.menu()).contains("Undo Archive"));
    }
}

/*
 * Drives one signed-in app, shared by all three tests, through the Go to menu and checks which
 * conversation subjects each view or label lists. The class setup signs in once and has showInMenu
 * pick the views and the Work label. Before each test the app goes back to the Inbox, so every
 * test starts from the same screen. view() is the common path: it chooses a command, waits for
 * that view's list, then reads its subjects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The views besides the Inbox: the More views screen puts them (and the account's labels) in the Go to menu, and
 * the choice of views stays after a restart; each view lists its conversations; a label lists its own. The test
 * that restarts the app runs last (by name).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ViewsTest {
    private static App app;

    @BeforeClass
    public static void signIn() throws Exception {
        app = App.start();
        app.signIn("alice", "wonderland");
        app.showInMenu("Starred", "Chats", "Sent Mail", "Spam", "Trash", "Work");
    }

    @AfterClass
    public static void stop() {
        app.stop();
    }

    @Before
    public void inbox() {
        app.goToInbox();
    }

    /**
     * title is the start of the screen title that shows the chosen view has loaded.
     */
    private static List<String> view(TextStyle command, String title) throws Exception {
        app.choose(command);
        app.waitForScreen(ListPane.class, null);
        app.waitUntilIdle();
        // The ListPane wait alone does not tell which list is on screen, so this also waits for
        // the title. An empty view such as Chats has no rows, and the "No mail here!!" text lets
        // the wait end in that case too.
        app.waitFor("the view " + title, () -> app.title().startsWith(title)
                && (!app.rows().isEmpty() || app.shows("No mail here!!")));
        synchronized (app.lock()) {
            return app.subjects();
        }
    }

    @Test
    public void moreViewsPutsTheCheckedViewsAndLabelsInTheMenuAndTheLabelOpensAcrossARestart() throws Exception {
        // The label shows with a count, "Work (1)". Travel stays out because showInMenu was not
        // given it.
        List<String> menu = App.labels(app.menu());
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("Starred", "Chats", "Sent Mail", "Spam", "Trash",
                "Work (1)")));
        assertFalse(menu.contains("Travel"));
        // the debug console is offered only with MailDebugEnabled
        assertFalse(menu.contains(CommandIds.OPEN_CONSOLE.label));
        // The menu is read again only once the Inbox row is back and the app is idle, so the
        // checked views and the label must have survived the restart.
        app.restart();
        app.waitForRow("Lunch on Friday?");
        app.waitUntilIdle();
        menu = App.labels(app.menu());
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("Starred", "Chats", "Sent Mail", "Spam", "Trash",
                "Work (1)")));
        // choose takes the plain label name, while the menu text carries the count.
        app.choose("Work");
        app.waitForScreen(ListPane.class, "\"Work\"");
        app.waitForRow("Project kickoff");
    }

    @Test
    public void eachViewListsItsConversations() throws Exception {
        assertEquals(Arrays.asList("Quarterly review agenda", "Recipe for the soup"), view(Labels.GO_STARRED, "Starred"));
        assertEquals(Arrays.asList(), view(Labels.GO_CHATS, "Chats"));
        List<String> sent = view(Labels.GO_SENT, "Sent Mail");
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("Lunch on Friday?", "Grandma's birthday",
                "Book club: next title", "Project kickoff")));
        // All Mail is checked by its size only: 11 conversations.
        assertEquals(11, view(Labels.GO_ALL_MAIL, "All Mail").size());
        assertEquals(Arrays.asList("You have won a prize!!!"), view(Labels.GO_SPAM, "Spam"));
        assertEquals(Arrays.asList("Garden Weekly: winter pruning"), view(Labels.GO_TRASH, "Trash"));
        // Going back to the Inbox between the two pane commands gives the second command the same
        // starting screen as the first.
        app.choose(Labels.SHOW_FIRST_PANE);
        app.waitForScreen(DetailView.class, "Outbox");
        app.goToInbox();
        app.choose(Labels.SHOW_SECOND_PANE);
        app.waitForScreen(DetailView.class, "Mobile Drafts");
    }

    @Test
    public void aLabelListsItsConversations() throws Exception {
        app.waitUntilIdle();
        app.choose("Work");
        app.waitForScreen(ListPane.class, "\"Work\"");
        app.waitForRow("Project kickoff");
        synchronized (app.lock()) {
            assertEquals(Arrays.asList("Quarterly review agenda", "Office party planning", "Project kickoff"),
                    app.subjects());
        }
    }
}

/*
 * Drives the running app end to end through one shared App, started and signed in as alice once
 * for the whole class and stopped after it. The helpers wrap repeated steps: accountsScreen opens
 * the Accounts screen from the Inbox menu, showAccount waits until an account's Inbox is on top,
 * and signInAgain completes the login screen that comes back when the session is lost. Each test
 * ends with alice as the only account, so either test can run first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Mailbox;

/**
 * Several accounts: adding one from the Accounts screen, which lists them, switching between them in the Accounts
 * submenu, and signing out of one; signing in again when the server has forgotten the session, as the account was.
 */
public class AccountsTest {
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

    private static void accountsScreen() {
        app.goToInbox();
        app.choose(Labels.MANAGE_ACCOUNTS);
        app.waitForScreen(AccountHolder.class, null);
    }

    private static void showAccount(String name, String subject) {
        // An account's Inbox is recognised by a title ending in "- name" and by a subject from its
        // own mailbox: "Quarterly review agenda" for alice and "Weekend hike" for bob.
        app.waitFor(name + "'s Inbox", () -> app.top() instanceof ListPane && app.title().endsWith("- " + name)
                && app.subjects().contains(subject));
    }

    private static void signInAgain() throws Exception {
        app.waitForScreen(LoginPanel.class, null);
        // The login screen comes back filled in with the account's own address, so only the
        // password is typed, and the PIN-locking dialog that follows is confirmed with OK.
        assertEquals("alice@example.com", ((LoginPanel) app.top()).getUsername());
        app.type("wonderland");
        app.choose(LoginCommands.SIGN_IN);
        app.waitForDialog("PIN-locking");
        app.answer(MailController.getOkLabel());
    }

    @Test
    public void signingInAgainAfterTheServerForgetsTheSessionKeepsTheAccountItsViewsAndItsQueuedWork()
            throws Exception {
        app.goToInbox();
        app.showInMenu("Starred");
        // The controller's private account list is read and its first entry kept, so the end of
        // the test can check that signing in again reused that same object rather than adding a
        // second account.
        java.util.Vector accounts = (java.util.Vector) App.field(app.controller, "accounts");
        Object entry = accounts.elementAt(0);
        // a listing that the server refuses asks to sign in again, with no connection error
        app.restartServer();
        app.choose(ListCommands.REFRESH);
        app.waitForScreen(LoginPanel.class, null);
        // Waiting for idle before asserting that there is no dialog gives a late connection error
        // time to appear.
        app.waitUntilIdle();
        assertNull(app.dialog());
        signInAgain();
        showAccount("alice", "Quarterly review agenda");

        // The archive is made while the app is stopped, so the server's label change is expected
        // only after the server restarts and the account signs in again.
        app.stop();
        app.select("Photos from the harbour");
        app.press("9");
        app.waitFor("the row to leave", () -> !app.subjects().contains("Photos from the harbour"));
        app.restartServer();
        signInAgain();
        app.waitFor("the server to archive it", () -> !app.mailbox().search("alice@example.com",
                "subject:harbour", 0, 1).get(0).labels.contains(Mailbox.INBOX));
        showAccount("alice", "Quarterly review agenda");
        app.waitUntilIdle();
        assertTrue(app.top() instanceof ListPane);
        assertEquals(1, accounts.size());
        assertSame(entry, accounts.elementAt(0));
        // Starred was added to the menu at the start of the test, so finding it here shows that
        // the account kept its views.
        assertTrue(App.labels(app.menu()).contains("Starred"));
    }

    @Test
    public void anotherAccountIsAddedSwitchedToAndSignedOutOf() throws Exception {
        accountsScreen();
        app.choose(Labels.ADD_ACCOUNT);
        app.signIn("bob", "builder");
        showAccount("bob", "Weekend hike");
        List<String> menu = App.labels(app.menu());
        assertTrue(menu.toString(), menu.contains("alice") && menu.contains("bob"));

        app.choose("alice");
        showAccount("alice", "Quarterly review agenda");
        app.choose("bob");
        showAccount("bob", "Weekend hike");

        accountsScreen();
        // Bob, switched to last, is the checked item, and alice is listed first and unchecked.
        app.waitFor("the accounts listed, bob checked", () -> {
            Container listed = (Container) App.field(app.top(), "items");
            return listed.getChildCount() == 2 && "alice".equals(((ToggleItem) listed.getChild(0)).getLabel())
                    && !((ToggleItem) listed.getChild(0)).checked && ((ToggleItem) listed.getChild(1)).checked;
        });
        // the screen lists the accounts: a tap on one leaves its check as it is
        ToggleItem bob = (ToggleItem) ((Container) App.field(app.top(), "items")).getChild(1);
        app.tap(bob);
        assertTrue(bob.checked);
        app.choose(Labels.SIGN_OUT);
        app.waitForDialog("Are you sure you want to sign out?");
        app.answer(MailController.getYesLabel());
        // After bob signs out, the app returns to alice's Inbox.
        showAccount("alice", "Quarterly review agenda");
        menu = App.labels(app.menu());
        assertFalse(menu.toString(), menu.contains("bob"));
        assertEquals(1, ((java.util.Vector) App.field(app.controller, "accounts")).size());
    }
}

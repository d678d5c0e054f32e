/*
 * Starts one app for the whole class with background requests and the mail debug console turned
 * on, signs in once, and goes back to the Inbox before each test. Mail is put on the server
 * through the stub mailbox, and each test passes once that mail's subject shows as a row, after a
 * sync started either from the menu or by the console's sync command.
 */
package unnamed;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mail that arrives on the server shows after Sync now (offered where the phone runs requests in the background),
 * and the debug console, offered by MailDebugEnabled, shows what its commands find.
 */
public class BackgroundTest {
    private static App app;

    @BeforeClass
    public static void signIn() throws Exception {
        app = App.start("RequestBackgroundSupported: true", "MailDebugEnabled: true");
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

    private static void mailFromBob(String subject) {
        app.mailbox().send("bob@example.com", "alice@example.com", "", "", subject, "See you there.", 0, null);
    }

    @Test
    public void syncNowListsTheNewMail() throws Exception {
        // Waits for idle first, so no sync that began before the mail was sent is still running
        // when it arrives.
        app.waitUntilIdle();
        mailFromBob("Climbing on Sunday");
        app.choose(Labels.SYNC_NOW);
        app.waitForRow("Climbing on Sunday");
    }

    @Test
    public void theConsoleShowsUsageAPropertyAndSyncs() throws Exception {
        app.choose(CommandIds.OPEN_CONSOLE);
        app.typeInTextBox("usage");
        app.waitForDialog("RX: ");
        app.answer(MailController.getOkLabel());
        app.choose(CommandIds.OPEN_CONSOLE);
        app.typeInTextBox("prop MasfServer");
        // Only the value up to the port's colon is matched, since the port is not fixed.
        app.waitForDialog("MasfServer=http://127.0.0.1:");
        app.answer(MailController.getOkLabel());
        app.waitUntilIdle();
        mailFromBob("Concert tickets");
        app.choose(CommandIds.OPEN_CONSOLE);
        app.typeInTextBox("sync");
        app.waitForRow("Concert tickets");
    }
}

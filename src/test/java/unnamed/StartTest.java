package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.google.mail.ui.midp.GoogleMailMidlet;

import stubs.Mailbox;

/**
 * Starting and leaving the app: the first start downloads the strings and asks to sign in, a saved account opens in
 * its Inbox, an older "Mail by Google" on the phone is noticed once; Exit asks about unsent work; an action queued
 * while the server is away reaches it after a restart. The tests run in the order of their names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    private static App app;

    @BeforeClass
    public static void start() throws Exception {
        app = App.start();
    }

    @AfterClass
    public static void stop() {
        app.stop();
    }

    /**
     * Runs first by name, while the phone holds no stores yet; the later tests rely on the account
     * it signs in next.
     */
    @Test
    public void aFirstStartDownloadsTheStringsThenAsksToSignIn() {
        app.waitForScreen(LoginPanel.class, null);
        // The downloaded strings are kept in record stores named with this prefix, so at least one
        // must exist after the first start.
        assertTrue(app.midlet.getRoot().listStoresWithPrefix("res:2.0.6:").length > 0);
    }

    @Test
    public void aSavedAccountOpensInItsInboxAtTheNextStart() throws Exception {
        app.signIn("alice", "wonderland");
        app.restart();
        app.waitForRow("Lunch on Friday?");
    }

    @Test
    public void anOlderMailByGoogleOnThePhoneIsNoticedOnce() throws Exception {
        // a phone that holds only the record store of an older "Mail by Google": an emulator's store file (its name,
        // then its records) under that name
        app.quit();
        File stores = new File(app.home, ".microemulator").listFiles()[0];
        DataInputStream any = new DataInputStream(new FileInputStream(stores.listFiles()[0]));
        // Skips the store's own name; the records after it are copied behind the new name.
        any.readUTF();
        ByteArrayOutputStream store = new ByteArrayOutputStream();
        new DataOutputStream(store).writeUTF("MailByGoogle_1_en");
        store.write(any.readAllBytes());
        any.close();
        // Every other store goes, so the app finds no saved account and only the old store.
        for (File file : stores.listFiles()) {
            file.delete();
        }
        Files.write(new File(stores, "MailByGoogle_1_en.rs").toPath(), store.toByteArray());
        app.launch();
        app.waitForDialog("An older version of");
        app.answer(MailController.getOkLabel());
        app.signIn("alice", "wonderland");
        app.restart();
        app.waitForRow("Lunch on Friday?");
        app.waitUntilIdle();
        // After the second start has settled, the notice about the older version must not show
        // again.
        synchronized (app.lock()) {
            assertNull(app.dialog());
        }
    }

    @Test
    public void exitAsksAboutUnsentWork() throws Exception {
        // The server is stopped first, so the action of the "*" key stays unsent and Exit has
        // something to ask about.
        app.stop();
        app.goToInbox();
        app.select("Photos from the harbour");
        app.press("*");
        app.choose(Labels.EXIT);
        app.waitForDialog("There are currently unsent messages (or actions).");
        app.answer(MailController.getNoLabel());
        app.waitForScreen(ListPane.class, null);
        app.choose(Labels.EXIT);
        app.waitForDialog("There are currently unsent messages (or actions).");
        app.answer(MailController.getYesLabel());
        app.waitFor("the app to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GoogleMailMidlet));
        // Serves and starts the app again, so the next test begins with both running.
        app.serve();
        app.restart();
    }

    @Test
    public void queuedActionReachesTheServerAfterARestart() throws Exception {
        app.goToInbox();
        app.stop();
        app.select("Your train tickets to Edinburgh");
        // With the server stopped, the action of the "9" key can only be queued on the phone.
        app.press("9");
        app.waitFor("the row to leave", () -> !app.subjects().contains("Your train tickets to Edinburgh"));
        app.waitFor("the action to be saved", () -> {
            RecordStorage records = app.midlet.getRoot();
            for (String name : records.listStoresWithPrefix("mail.")) {
                // A queue store longer than 4 bytes is taken as holding at least one action.
                if (name.endsWith(".ops") && records.readRecord(name).length > 4) {
                    return true;
                }
            }
            return false;
        });
        // The restart comes before serving, so the action can reach the server only from the saved
        // queue, not from memory.
        app.restart();
        app.serve();
        app.waitFor("the server to archive it", () -> !app.mailbox().search("alice@example.com",
                "subject:tickets", 0, 1).get(0).labels.contains(Mailbox.INBOX));
    }
}

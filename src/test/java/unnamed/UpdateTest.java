package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Updating to a new version: the server names one newer than program.jad's; the app says so once, with Update and
 * Not Now, its menu offers Get latest version, and that hands the download address to the phone.
 */
public class UpdateTest {
    private static final String URL = "http://127.0.0.1/download/program.jad";

    @Test
    public void aNewerVersionIsToldOnceAndItsAddressGoesToThePhone() throws Exception {
        // The extra mailbox line names 2.0.7, one above the app's 2.0.6, with the address the
        // phone must be handed.
        App app = App.startWithMoreMail("update 2.0.7 " + URL + "\n");
        try {
            app.signIn("alice", "wonderland");
            app.waitForDialog("A new version of");
            app.answer(MailController.getNotNowLabel());
            assertTrue(App.labels(app.menu()).contains(MailController.getLatestVersionLabel()));
            app.restart();
            app.waitForRow("Lunch on Friday?");
            app.waitUntilIdle();
            // After the restart, the notice about the new version must not come again.
            synchronized (app.lock()) {
                assertNull(app.dialog());
            }
            app.choose(Labels.UPGRADE);
            app.waitForPlatformRequest(URL);
        } finally {
            app.stop();
        }
    }
}

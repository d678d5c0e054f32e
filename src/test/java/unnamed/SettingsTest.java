/*
 * Drives one signed-in app through the Settings form, a restart and the Help screen. The
 * confirmation test saves a changed check box, restarts the app and finds it still checked, then
 * leaves the form with REVERT. The data usage test turns its option on and waits for the kilobytes
 * after a refresh.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Settings screen, whose choices stay after a restart (the data usage one shows the kilobytes in the status line),
 * and the Help screen with its links to the terms.
 */
public class SettingsTest {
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

    @Test
    public void aSavedSettingIsKeptAcrossARestart() throws Exception {
        String confirm = MailController.getConfirmationOption();
        app.goToInbox();
        app.choose(Labels.SETTINGS);
        app.waitForScreen(SettingsForm.class, null);
        // The box must start unchecked; SELECT then toggles it and SAVE stores the change.
        assertTrue(!app.focusCheckBox(confirm).checked);
        app.choose(EditCommands.SELECT);
        app.choose(EditCommands.SAVE);
        // Restarting reloads the app, so finding the box checked afterwards shows that the choice
        // was stored.
        app.restart();
        app.waitForRow("Lunch on Friday?");
        app.choose(Labels.SETTINGS);
        app.waitForScreen(SettingsForm.class, null);
        assertTrue(app.focusCheckBox(confirm).checked);
        app.choose(EditCommands.REVERT);
        app.waitForScreen(ListPane.class, null);
    }

    @Test
    public void theDataUsageShowsInTheStatusLine() throws Exception {
        app.goToInbox();
        app.choose(Labels.SETTINGS);
        app.waitForScreen(SettingsForm.class, null);
        // The data usage option is focused so that SELECT toggles it before SAVE.
        app.focusCheckBox(MailController.getDataUsageOption());
        app.choose(EditCommands.SELECT);
        app.choose(EditCommands.SAVE);
        app.waitForScreen(ListPane.class, null);
        // the server answers once the status line has been read
        synchronized (app.mailbox()) {
            app.choose(ListCommands.REFRESH);
            app.waitFor("the kilobytes in the status line", () -> app.shows("KB"));
        }
    }

    @Test
    public void helpShowsTheVersionAndOpensTheTerms() {
        app.goToInbox();
        app.choose(Labels.HELP);
        // The Help screen must show the version text; moving down reaches the Terms of Use link,
        // whose command sends its URL to the platform, and BACK returns to the list.
        app.waitForScreen(HelpScreen.class, "2.0.6");
        app.pressDownUntil("the Terms of Use link", () -> app.focused() instanceof ChoiceLabel
                && ((ChoiceLabel) app.focused()).command == ViewCommands.MOBILE_TERMS);
        app.choose(ViewCommands.MOBILE_TERMS);
        app.waitForPlatformRequest("http://www.google.com/m/terms?source=mail&hl=en");
        app.choose(ViewCommands.BACK);
        app.waitForScreen(ListPane.class, null);
    }
}

/*
 * Runs the sign-in screen of a freshly started app through input mistakes, wrong passwords and the
 * security-image challenge, ending signed in. Each attempt fills the form with tryToSignIn, and
 * each answer is a dialog closed with dismiss, in the order the app shows them. Sign-in succeeds
 * only at the end, after the challenge letters are typed.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Signing in on the sign-in screen: the mistakes checked before asking the server (blank fields, spaces in the
 * address), a wrong password, and the security image that the server asks for after three refusals.
 */
public class SignInTest {
    private static App app;

    @BeforeClass
    public static void start() throws Exception {
        app = App.start();
    }

    @AfterClass
    public static void stop() {
        app.stop();
    }

    private static void tryToSignIn(String user, String password) throws Exception {
        // UP is pressed until the address field has focus, so typing starts there whatever field
        // the last attempt left focused; the second type is expected to land in the password
        // field.
        LoginPanel form = app.waitForScreen(LoginPanel.class, null);
        app.pressUntil(App.UP, "the address field", () -> app.focused() == App.field(form, "userField"));
        app.type(user);
        app.type(password);
        app.choose(LoginCommands.SIGN_IN);
    }

    private static void dismiss(String text) {
        app.waitForDialog(text);
        app.answer(MailController.getOkLabel());
        // The wait ends when no dialog is open or the open one no longer shows this text, since a
        // second dialog may follow at once.
        app.waitFor("the dialog to go", () -> app.dialog() == null || app.dialog().indexOf(text) < 0);
    }

    /** The letters of the security image that the server stand-in drew last. */
    private static String letters() {
        Object login = App.field(((Map) App.field(app.server, "services")).get("m:login"), "arg$1");
        return (String) ((Map) App.field(login, "captchas")).values().iterator().next();
    }

    @Test
    public void theMistakesAreToldAndTheFourthTryAsksForTheSecurityImage() throws Exception {
        app.waitForScreen(LoginPanel.class, null);
        // Sending the empty form is refused with a dialog before any sign-in succeeds.
        app.choose(LoginCommands.SIGN_IN);
        dismiss("Required field cannot be left blank.");

        tryToSignIn("bob builder", "builder");
        dismiss("Spaces are not allowed in the email address.");

        // Each of three wrong passwords brings a PIN-locking dialog and then the refusal; the
        // fourth try brings the request for the image letters instead.
        for (int i = 0; i < 3; i++) {
            tryToSignIn("bob", "wrong");
            dismiss("PIN-locking");
            dismiss("The username or password you entered is incorrect.");
        }
        tryToSignIn("bob", "wrong");
        dismiss("PIN-locking");
        dismiss("Please type the letters shown in the image.");
        LoginPanel form = app.waitForScreen(LoginPanel.class, MailController.getSecurityImageInstruction());
        // The challenge image must have loaded into the form before it is answered.
        assertNotNull(App.field(App.field(form, "challengeImage"), "image"));

        app.pressUntil(App.UP, "the address field", () -> app.focused() == App.field(form, "userField"));
        app.type("bob");
        app.type("builder");
        app.type(letters());
        app.choose(LoginCommands.SIGN_IN);
        dismiss("PIN-locking");
        app.waitForRow("Weekend hike");
        app.waitFor("bob's name in the title", () -> app.title().endsWith("- bob"));
        // After signing in, the form's password field is left empty.
        assertTrue(form.getPassword().isEmpty());
    }
}

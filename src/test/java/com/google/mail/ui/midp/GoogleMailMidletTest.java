package com.google.mail.ui.midp;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Stack;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.MailServer;
import unnamed.BaseMidlet;
import unnamed.LoginPanel;
import unnamed.MailController;

/** The app as the phone starts it: MicroEmulator runs it headless against the replacement mail server. */
public class GoogleMailMidletTest {
    private MailServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static Object field(Class type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void startsIntoTheSignInScreen() throws Exception {
        server = new MailServer(Paths.get("stubs/mailbox.txt"));
        server.start(0);
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        File jad = new File(home, "program.jad");
        String properties = new String(Files.readAllBytes(Paths.get("program.jad")), "UTF-8");
        Files.write(jad.toPath(), properties.replaceAll("MasfServer: .*", "MasfServer: " + server.getUrl()).getBytes("UTF-8"));

        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(),
                GoogleMailMidlet.class.getName()});

        Object top = null;
        for (int i = 0; i < 300 && !(top instanceof LoginPanel); i++) {
            Thread.sleep(100);
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof GoogleMailMidlet) {
                MailController controller = (MailController) field(BaseMidlet.class, midlet, "platform");
                Stack history = (Stack) field(MailController.class, controller, "history");
                synchronized (((BaseMidlet) midlet).getDisplayLock()) {
                    top = history.isEmpty() ? null : history.peek();
                }
            }
        }
        assertTrue("the sign-in screen is shown, not " + top, top instanceof LoginPanel);
    }
}

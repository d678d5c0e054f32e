package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.google.mail.ui.midp.GoogleMailMidlet;

import stubs.MailServer;
import stubs.Mailbox;
import stubs.StringTable;

/**
 * The program as its user has it: GoogleMailMidlet started in MicroEmulator's headless mode against the replacement
 * mail server, driven by the keys of the phone, the soft keys, the option menu and the text boxes, and read back from
 * the screens that the controller shows. Every wait polls.
 */
public final class App {
    /** Key codes of the emulated phone. */
    public static final int LEFT_SOFT_KEY = -6, RIGHT_SOFT_KEY = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            FIRE = -5;

    /**
     * Replaced by restartServer, hence not final.
     */
    public MailServer server;
    public final File home;
    private final String[] properties;
    /**
     * The port written into the JAD; the app keeps using it, so serve and restartServer start the
     * server on it again.
     */
    private int port;
    private long lastPressed;
    public BaseMidlet midlet;
    public MailController controller;

    private App(MailServer server, File home, String[] properties) {
        this.server = server;
        this.home = home;
        this.properties = properties;
    }

    /**
     * Starts the replacement server (on a free port) with the mailbox of stubs/mailbox.txt and the app with fresh
     * record stores; each property is a JAD line "Name: value" added to those of program.jad.
     */
    public static App start(String... properties) throws Exception {
        return startWithMoreMail("", properties);
    }

    /** Starts them with more mail: the text, in the format of stubs/mailbox.txt, follows that of the file. */
    public static App startWithMoreMail(String moreMail, String... properties) throws Exception {
        // A new temporary folder per start: the copied mailbox and attachments, the written JAD
        // and the emulator's home all go here.
        File home = Files.createTempDirectory("phone").toFile();
        File data = new File(home, "mail");
        Files.createDirectories(new File(data, "attachments").toPath());
        // Paths are relative to the working directory; listFiles gives null when stubs/attachments
        // is missing, and the loop then throws.
        for (File attachment : new File("stubs/attachments").listFiles()) {
            Files.copy(attachment.toPath(), new File(data, "attachments/" + attachment.getName()).toPath());
        }
        // moreMail is appended straight after the file's text, with nothing put between.
        Files.write(new File(data, "mailbox.txt").toPath(),
                (new String(Files.readAllBytes(Paths.get("stubs/mailbox.txt")), "UTF-8") + moreMail).getBytes("UTF-8"));
        MailServer server = new MailServer(Mailbox.read(new File(data, "mailbox.txt").toPath()),
                StringTable.read(Paths.get("stubs/strings_en.txt"), "en"));
        // Port 0 lets the server take a free port; the one it got is kept for the JAD and for
        // serve and restartServer.
        server.start(0);
        App app = new App(server, home, properties);
        app.port = server.getPort();
        app.launch();
        return app;
    }

    /** Starts the app on the record stores of the phone. */
    public void launch() throws Exception {
        // Set before every launch, so that each emulator started here takes this App's temporary
        // folder as its home.
        System.setProperty("user.home", home.getPath());
        File jad = new File(home, "program.jad");
        StringBuilder text = new StringBuilder(new String(Files.readAllBytes(Paths.get("program.jad")), "UTF-8")
                .replaceAll("MasfServer: .*", "MasfServer: http://127.0.0.1:" + port + MailServer.PATH));
        for (String property : properties) {
            text.append(property).append('\n');
        }
        Files.write(jad.toPath(), text.toString().getBytes("UTF-8"));
        // Taken before the emulator starts, to tell the new midlet from the one it replaces.
        final MIDlet before = midlet;
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad", jad.getPath(),
                GoogleMailMidlet.class.getName()});
        // Polled without the lock, since lock() needs the new midlet. The previous instance can
        // still be current after a restart, so only another GoogleMailMidlet counts.
        midlet = (BaseMidlet) poll("the app to start", new Callable<Object>() {
            public Object call() {
                MIDlet current = MIDletBridge.getCurrentMIDlet();
                return current instanceof GoogleMailMidlet && current != before ? current : null;
            }
        }, false);
        controller = (MailController) field(midlet, "platform");
        waitFor("the loading screen to give way", new Callable<Object>() {
            public Object call() {
                // Either the sign-in screen or a list may come first.
                return top() instanceof LoginPanel || top() instanceof ListPane ? top() : null;
            }
        });
    }

    /** Ends the app as the phone does (unless it has ended), then starts it again on the same record stores. */
    public void restart() throws Exception {
        quit();
        launch();
    }

    /** Ends the app as the phone does, unless it has ended. */
    public void quit() {
        // Only if this midlet is still the current one; otherwise it has ended already.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            synchronized (lock()) {
                midlet.quit();
            }
        }
    }

    /**
     * Stops only the server; the app runs on, and its requests find no server until serve.
     */
    public void stop() {
        server.stop();
    }

    /** The server takes requests again, on the same port. */
    public void serve() throws Exception {
        server.start(port);
    }

    /** The server starts anew on the same port and mailbox, as a restarted server: it has forgotten the sessions. */
    public void restartServer() throws Exception {
        server.stop();
        // The same mailbox object with a new server: the sessions go, the mail stays.
        server = new MailServer(server.getMailbox(), StringTable.read(Paths.get("stubs/strings_en.txt"), "en"));
        server.start(port);
    }

    public Mailbox mailbox() {
        return server.getMailbox();
    }

    // ---- waiting and reading, under the display lock as the UI reads

    public Object lock() {
        return midlet.getDisplayLock();
    }

    /** Polls the probe under the display lock until it gives something other than null or false. */
    public <T> T waitFor(String what, Callable<T> probe) {
        return poll(what, probe, true);
    }

    private <T> T poll(String what, Callable<T> probe, boolean locked) {
        // A 20 s deadline, probed every 20 ms. The probe runs before the deadline is checked, so
        // it always runs at least once and a result found just after the deadline still counts.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            T value;
            try {
                if (locked) {
                    synchronized (lock()) {
                        value = probe.call();
                    }
                } else {
                    value = probe.call();
                }
            } catch (Exception e) {
                // An exception in the probe fails the wait at once; it is not retried.
                throw new AssertionError(e);
            }
            // Any result but null or Boolean.FALSE ends the wait: TRUE, a row or a string such as
            // "dialog" all count.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                // The screen is described only for locked polls; the unlocked ones run off the
                // display lock, some before the midlet is known.
                fail("waited in vain for " + what + "; the screen: " + (locked ? describe() : "none"));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen on top is of the given kind and shows the text (null: any text). */
    public <T> T waitForScreen(final Class<T> kind, final String text) {
        return kind.cast(waitFor("a " + kind.getSimpleName() + (text != null ? " showing \"" + text + "\"" : ""),
                new Callable<Object>() {
                    public Object call() {
                        return kind.isInstance(top()) && (text == null || shows(text)) ? top() : null;
                    }
                }));
    }

    /** The screen on top of the controller's history. */
    public Result top() {
        return controller.currentResult();
    }

    /** The window on top of the phone's screen: the screen, or a dialog or menu over it. */
    public BaseForm topWindow() {
        Stack windows = (Stack) field(field(controller, "windowStack"), "windows");
        // Null when no window is shown; peek would throw on the empty stack.
        return windows.isEmpty() ? null : (BaseForm) windows.peek();
    }

    /** The text of the dialog over the screen, or null. */
    public String dialog() {
        BaseForm window = topWindow();
        // Only a MessageBox counts as a dialog; a menu on top gives null.
        return window instanceof MessageBox ? ((TextLabel) field(window, "text")).text : null;
    }

    /** Waits for a dialog that shows the text, and gives its whole text. */
    public String waitForDialog(final String text) {
        return waitFor("a dialog showing \"" + text + "\"", new Callable<String>() {
            public String call() {
                String shown = dialog();
                return shown != null && shown.indexOf(text) >= 0 ? shown : null;
            }
        });
    }

    /** The title of the screen on top. */
    public String title() {
        Object frame = top().getModel();
        return frame instanceof TitledFrame ? (String) field(frame, "title") : null;
    }

    /** The texts of what is shown: the screen on top and the dialog or menu over it (labels, titles, fields). */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        Stack windows = (Stack) field(field(controller, "windowStack"), "windows");
        // From the top, transparent windows are passed over down to the first opaque one, and
        // everything from there up is read: with a list under a transparent menu, both give texts.
        // Index 0 is read even when transparent, and an empty stack gives first = -1, which
        // Math.max turns into a loop that does not run.
        int first = windows.size() - 1;
        while (first > 0 && ((BaseForm) windows.elementAt(first)).isTransparent()) {
            first--;
        }
        for (int i = Math.max(first, 0); i < windows.size(); i++) {
            collect(windows.elementAt(i), texts);
        }
        return texts;
    }

    public boolean shows(String text) {
        for (String shown : texts()) {
            if (shown.indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object widget, List<String> texts) {
        // A hidden widget gives no text, nor do its children.
        if (widget instanceof Widget && !((Widget) widget).visible) {
            return;
        }
        // Every non-static String field of each class up to Object is read, private ones too; null
        // and empty values are dropped.
        for (Class type = widget.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field f : type.getDeclaredFields()) {
                if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
                    String value = (String) read(f, widget);
                    if (value != null && value.length() > 0) {
                        texts.add(value);
                    }
                }
            }
        }
        // These texts sit in model objects, not in the widget's own String fields.
        if (widget instanceof ListItemRow) {
            Message message = ((ListItemRow) widget).model;
            texts.add(message.sender);
            texts.add(message.recipients);
        }
        if (widget instanceof ActionItem) {
            texts.add(((ActionItem) widget).draft.getSubject());
        }
        if (widget instanceof CheckItem && ((CheckItem) widget).isFocusable()) {
            texts.add(((CheckItem) widget).item.toString());
        }
        if (widget instanceof WrapLayout && field(widget, "model") != null) {
            texts.add(String.valueOf(field(field(widget, "model"), "text")));
        }
        if (widget instanceof Container) {
            Container container = (Container) widget;
            for (int i = 0; i < container.getChildCount(); i++) {
                collect(container.getChild(i), texts);
            }
        }
    }

    /** The conversations listed on the screen on top, in their order. */
    public List<MailConversation> rows() {
        List<MailConversation> rows = new ArrayList<MailConversation>();
        collectRows((Widget) top().getModel(), rows);
        return rows;
    }

    private static void collectRows(Widget widget, List<MailConversation> rows) {
        // Only visible row views that can take the focus are listed.
        if (widget instanceof LiveItemView && widget.visible && widget.isFocusable()) {
            rows.add(((LiveItemView) widget).item);
        }
        if (widget instanceof Container) {
            Container container = (Container) widget;
            for (int i = 0; i < container.getChildCount(); i++) {
                collectRows(container.getChild(i), rows);
            }
        }
    }

    /** The subjects of the rows listed. */
    public List<String> subjects() {
        List<String> subjects = new ArrayList<String>();
        for (MailConversation row : rows()) {
            subjects.add(row.subject);
        }
        return subjects;
    }

    /** Waits until the list on top shows a row with that subject, and gives it. */
    public MailConversation waitForRow(final String subject) {
        return waitFor("a row \"" + subject + "\"", new Callable<MailConversation>() {
            public MailConversation call() {
                if (top() instanceof ListPane) {
                    for (MailConversation row : rows()) {
                        if (row.subject.equals(subject)) {
                            return row;
                        }
                    }
                }
                return null;
            }
        });
    }

    /** Moves the focus in the list on top to the row with that subject, with the up and down keys. */
    public void select(String subject) {
        waitForRow(subject);
        // At most 50 steps, one row per press, with the direction worked out again each time.
        for (int i = 0; i < 50; i++) {
            int key;
            // The direction is decided under the lock; the key is pressed after the lock is let
            // go, since press waits for the phone to handle it. Without a focused row the focus
            // moves down.
            synchronized (lock()) {
                MailConversation before = selectedRow();
                if (before != null && before.subject.equals(subject)) {
                    return;
                }
                List<String> subjects = subjects();
                assertTrue("no row " + subject + " in " + subjects, subjects.contains(subject));
                key = before != null && subjects.indexOf(subject) < subjects.indexOf(before.subject) ? UP : DOWN;
            }
            press(key);
        }
        fail("the focus does not reach " + subject);
    }

    /** Opens the conversation of that row with the select key. */
    public ConversationView open(String subject) {
        select(subject);
        press(FIRE);
        final ConversationView view = waitForScreen(ConversationView.class, subject);
        waitFor("the messages of " + subject, new Callable<Object>() {
            public Object call() {
                // The title reaching "Message 1 of" is taken as the messages having loaded.
                return title().startsWith("Message 1 of");
            }
        });
        return view;
    }

    /** Presses the key that moves down until the probe holds, waiting after each press. */
    public void pressDownUntil(String what, Callable<Boolean> probe) {
        pressUntil(DOWN, what, probe);
    }

    /** Presses the key until the probe holds, waiting after each press. */
    public void pressUntil(int key, String what, Callable<Boolean> probe) {
        // At most 20 presses, 100 ms apart; the probe is read under the lock before each.
        for (int i = 0; i < 20; i++) {
            synchronized (lock()) {
                try {
                    if (probe.call().booleanValue()) {
                        return;
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            press(key);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no " + what + "; the screen: " + describe());
    }

    /** The widget that has the focus in the window on top. */
    public Widget focused() {
        Widget widget = topWindow();
        while (widget instanceof Container && ((Container) widget).getFocused() != null) {
            widget = ((Container) widget).getFocused();
        }
        return widget;
    }

    /** Moves the focus to the check box with that label, with the up and down keys, and gives it. */
    public ToggleItem focusCheckBox(String label) {
        // Up to 40 presses; the labels are collected afresh each time, in screen order, to choose
        // up or down.
        for (int i = 0; i < 40; i++) {
            int key;
            synchronized (lock()) {
                Widget before = focused();
                List<String> boxes = new ArrayList<String>();
                collectCheckBoxes(topWindow(), boxes);
                if (before instanceof ToggleItem && label.equals(((ToggleItem) before).getLabel())) {
                    return (ToggleItem) before;
                }
                assertTrue("no check box " + label + " in " + boxes, boxes.contains(label));
                key = before instanceof ToggleItem
                        && boxes.indexOf(label) < boxes.indexOf(((ToggleItem) before).getLabel()) ? UP : DOWN;
            }
            press(key);
        }
        throw new AssertionError("the focus does not reach " + label);
    }

    private static void collectCheckBoxes(Widget widget, List<String> boxes) {
        if (widget instanceof ToggleItem && widget.visible) {
            boxes.add(((ToggleItem) widget).getLabel());
        } else if (widget instanceof Container) {
            for (int i = 0; i < ((Container) widget).getChildCount(); i++) {
                collectCheckBoxes(((Container) widget).getChild(i), boxes);
            }
        }
    }

    /**
     * Checks the views and labels in the More views screen, and saves the choice with Done. The screen shows the
     * labels that the account has learnt from the server: until it shows them all, it is left and opened again.
     */
    public void showInMenu(String... labels) throws InterruptedException {
        // The labels may not all be known yet: the screen is left with Revert, unsaved, and opened
        // again after 200 ms, for up to 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            choose(Labels.MORE_VIEWS);
            waitForScreen(SelectionScreen.class, null);
            boolean all = true;
            synchronized (lock()) {
                for (String label : labels) {
                    all &= shows(label);
                }
            }
            if (all) {
                break;
            }
            assertTrue("the More views screen shows " + Arrays.asList(labels) + "; " + describe(),
                    System.currentTimeMillis() < end);
            choose(SettingsCommands.REVERT);
            waitForScreen(ListPane.class, null);
            Thread.sleep(200);
        }
        for (String label : labels) {
            // Select toggles, so it is pressed only for a box still unchecked; boxes already
            // checked stay so.
            if (!focusCheckBox(label).checked) {
                choose(SettingsCommands.SELECT);
            }
        }
        choose(SettingsCommands.SAVE);
        waitForScreen(ListPane.class, null);
    }

    /** Waits until the accounts have no request queued for half a second. */
    public void waitUntilIdle() throws InterruptedException {
        long quiet = System.currentTimeMillis();
        long end = quiet + 20000;
        // Idle means all three queues empty for 500 ms in a row; any entry restarts the count, and
        // the whole wait fails after 20 s.
        while (System.currentTimeMillis() - quiet < 500) {
            // The queues are read under their monitor; backgroundQueue is private and read by
            // reflection.
            synchronized (MailClient.queueMonitor) {
                if (!MailClient.pendingQueue.isEmpty() || !MailClient.requestQueue.isEmpty()
                        || !((Vector) staticField(MailClient.class, "backgroundQueue")).isEmpty()) {
                    quiet = System.currentTimeMillis();
                }
            }
            assertTrue("the app is still busy", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Leaves whatever is shown for the Inbox list of the current account, as the user does with its menu. */
    public void goToInbox() {
        // Screens are left one by one until a list or a conversation is on top.
        while (!(top() instanceof ListPane) && !(top() instanceof ConversationView)) {
            final Result shown = top();
            if (shown instanceof ComposeView) {
                choose(ComposeFormCommands.DISCARD);
                waitFor("the message to go", new Callable<Object>() {
                    public Object call() {
                        return dialog() != null || top() != shown;
                    }
                });
                // Discarding may ask for confirmation: the first wait ends on a dialog or on a new
                // screen, and only a dialog is answered Yes.
                if (waitFor("the dialog or the screen", new Callable<Object>() {
                    public Object call() {
                        return dialog() != null ? "dialog" : "screen";
                    }
                }).equals("dialog")) {
                    answer(MailController.getYesLabel());
                }
            } else {
                // Any other screen is left with the right soft key.
                press(RIGHT_SOFT_KEY);
            }
            waitFor("the screen below " + shown.getClass().getSimpleName(), new Callable<Object>() {
                public Object call() {
                    return top() != shown;
                }
            });
        }
        // A conversation, or a list that is not the Inbox, is left through the menu.
        if (!(top() instanceof ListPane) || !title().startsWith(MailController.getInboxLabel())) {
            choose(Labels.GO_INBOX);
        }
        waitFor("the Inbox list", new Callable<Object>() {
            public Object call() {
                // A non-empty row list is required, so the wait also covers loading.
                return top() instanceof ListPane && title().startsWith(MailController.getInboxLabel())
                        && !rows().isEmpty();
            }
        });
    }

    /** The row that has the focus in the list on top. */
    public MailConversation selectedRow() {
        return ((ListPane) top()).getSelectedValue();
    }

    // ---- what the app asks the phone to open (the emulator tells its listeners)

    private static final List<String> requests = new ArrayList<String>();

    static {
        // One listener for all App instances, added when the class loads; requests is never
        // cleared, so a URL opened in an earlier test also satisfies a later wait.
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                String prefix = "the following URL: ";
                for (String said : new String[] {title, text}) {
                    if (said != null && said.indexOf(prefix) >= 0) {
                        synchronized (requests) {
                            // What follows the prefix, to the end of the text, is taken as the
                            // URL.
                            requests.add(said.substring(said.indexOf(prefix) + prefix.length()));
                        }
                    }
                }
            }
        });
    }

    /** Waits until the app has asked the phone to open the URL (a browser, the dialler, the SMS editor). */
    public void waitForPlatformRequest(final String url) {
        poll("the phone to be asked to open " + url, new Callable<Object>() {
            public Object call() {
                synchronized (requests) {
                    return requests.contains(url);
                }
            }
        }, false);
    }

    // ---- driving

    /** Presses and releases a key of the phone, and waits until the phone has handled it (not under the lock). */
    public void press(int keyCode) {
        // the canvas drops a soft key pressed again within 50 ms of its release
        long wait = lastPressed + 60 - System.currentTimeMillis();
        // Every press, not only soft keys, comes at least 60 ms after the previous one, 10 ms past
        // the canvas's limit: pressed at 1000 ms and called again at 1030 ms, it sleeps 30 ms.
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastPressed = System.currentTimeMillis();
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        waitForQueue(display, "the key to be handled");
    }

    /** Taps the middle of a widget with the pointer, and waits until the phone has handled it. */
    public void tap(Widget widget) {
        int x, y;
        synchronized (lock()) {
            // The centre of the widget, read under the lock so the layout cannot change between
            // the reads.
            x = widget.getXRelativeTo(null) + widget.width / 2;
            y = widget.getYRelativeTo(null) + widget.height / 2;
        }
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        waitForQueue(display, "the tap to be handled");
    }

    // the phone queues keys and taps: one has been handled once what is queued after it has run
    private void waitForQueue(DisplayAccess display, String what) {
        final AtomicBoolean handled = new AtomicBoolean();
        // callSerially runs after the events queued before it, so once it has run the key or tap
        // has been handled. The wait also ends when the midlet is no longer current, as after a
        // key that quits it, since then the call may never run.
        display.getDisplay().callSerially(() -> handled.set(true));
        poll(what, () -> handled.get() || MIDletBridge.getCurrentMIDlet() != midlet, false);
    }

    /** Presses the keys of the characters, each as a key of the phone. */
    public void press(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // Each char widens to its code, which is used as the key code: "9" presses key 57.
            press(keys.charAt(i));
        }
    }

    /** The commands that the option menu offers, its submenus included: the menu is opened, read and closed. */
    public List<TextStyle> menu() {
        MenuLevel level = openMenu();
        List<TextStyle> commands = new ArrayList<TextStyle>();
        synchronized (lock()) {
            collectMenu(level, commands);
        }
        press(RIGHT_SOFT_KEY);
        waitFor("the menu to close", new Callable<Object>() {
            public Object call() {
                return !(topWindow() instanceof MenuLevel);
            }
        });
        return commands;
    }

    private MenuLevel openMenu() {
        // a key pressed while the phone changes screens can be lost: it is pressed again
        for (int i = 0; i < 10; i++) {
            press(LEFT_SOFT_KEY);
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                synchronized (lock()) {
                    if (topWindow() instanceof MenuLevel) {
                        return (MenuLevel) topWindow();
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("the option menu does not open; the screen: " + describe());
    }

    private static void collectMenu(MenuLevel level, List<TextStyle> commands) {
        for (Object item : (Vector) field(level, "items")) {
            Menu entry = (Menu) item;
            // Submenus are flattened: only leaf commands are listed.
            if (entry.subMenu != null) {
                collectMenu(entry.subMenu, commands);
            } else {
                commands.add(entry.command);
            }
        }
    }

    /** The place of the command in the level, or of the submenu that holds it; -1 when it has none. */
    private static int indexOf(MenuLevel level, TextStyle command) {
        Vector items = (Vector) field(level, "items");
        for (int i = 0; i < items.size(); i++) {
            Menu entry = (Menu) items.elementAt(i);
            // Commands match by identity. For a command inside a submenu the index of the
            // submenu's entry is given, so chooseIn opens it and searches the next level.
            if (entry.command == command && entry.subMenu == null) {
                return i;
            }
            if (entry.subMenu != null && indexOf(entry.subMenu, command) != -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Chooses a command as the user does: presses the soft key that shows it, or opens the option menu, moves to its
     * item (through the submenus) and selects it. Fails when neither offers it.
     */
    public void choose(final TextStyle command) {
        CommandHost bar = (CommandHost) field(controller, "commandBar");
        Stack primary = (Stack) field(bar, "primaryCommands");
        Stack secondary = (Stack) field(bar, "secondaryCommands");
        int softKey = 0;
        synchronized (lock()) {
            // Only the commands on top of the two stacks are on the soft keys; a match there is
            // pressed directly, without the menu.
            if (primary.peek() == command) {
                softKey = LEFT_SOFT_KEY;
            } else if (secondary.peek() == command) {
                softKey = RIGHT_SOFT_KEY;
            }
        }
        if (softKey != 0) {
            press(softKey);
            return;
        }
        chooseIn(openMenu(), command.label, level -> indexOf(level, command));
    }

    /** Chooses the entry with the label in the submenu with that title (the labels of a menu written anew). */
    public void choose(String submenu, String label) {
        chooseIn(openMenu(), label, level -> {
            Vector items = (Vector) field(level, "items");
            for (int i = 0; i < items.size(); i++) {
                Menu entry = (Menu) items.elementAt(i);
                // A submenu entry matches by its title, a leaf by the label.
                if (entry.getLabel().equals(entry.subMenu != null ? submenu : label)) {
                    return i;
                }
            }
            return -1;
        });
    }

    /** Walks down the menu's levels to the entry that the finder gives in each. */
    private void chooseIn(MenuLevel level, String label, java.util.function.ToIntFunction<MenuLevel> finder) {
        while (true) {
            final MenuLevel shown = level;
            final int index;
            final ItemList list = (ItemList) field(level, "list");
            synchronized (lock()) {
                index = finder.applyAsInt(level);
                if (index == -1) {
                    List<TextStyle> offered = new ArrayList<TextStyle>();
                    collectMenu(level, offered);
                    fail("the menu offers " + label + ", not only " + labels(offered));
                }
            }
            // the level selects its first item once laid out
            waitFor("the menu to show", new Callable<Object>() {
                public Object call() {
                    return list.selectedIndex != -1;
                }
            });
            // Only the down key is used, starting from the item the level selects once laid out;
            // each press waits for the selection to move before the next is sent.
            while (list.selectedIndex != index) {
                final int before = list.selectedIndex;
                press(DOWN);
                waitFor("the menu's selection to move", new Callable<Object>() {
                    public Object call() {
                        return list.selectedIndex != before;
                    }
                });
            }
            final Menu entry = (Menu) ((Vector) field(level, "items")).elementAt(index);
            // the menu's Select soft key
            press(LEFT_SOFT_KEY);
            // A leaf closes the menu; a submenu opens a new level, told apart from the one just
            // shown.
            if (entry.subMenu == null) {
                waitFor("the menu to close", new Callable<Object>() {
                    public Object call() {
                        return !(topWindow() instanceof MenuLevel);
                    }
                });
                return;
            }
            level = (MenuLevel) waitFor("the submenu", new Callable<Object>() {
                public Object call() {
                    return topWindow() != shown && topWindow() instanceof MenuLevel ? topWindow() : null;
                }
            });
        }
    }

    /** Chooses the menu command that shows the label. */
    public void choose(String label) {
        List<TextStyle> offered = menu();
        for (TextStyle command : offered) {
            // The exact label, or the label followed by " (" and more: "Inbox" matches "Inbox (3)"
            // but not "Inboxes".
            if (label.equals(command.label) || command.label.startsWith(label + " (")) {
                choose(command);
                return;
            }
        }
        fail("the menu offers " + label + ", not only " + labels(offered));
    }

    /** Answers the dialog shown with the soft key that shows the label (pressed again if the press is lost). */
    public void answer(String label) {
        CommandHost bar = (CommandHost) field(controller, "commandBar");
        Stack primary = (Stack) field(bar, "primaryCommands");
        Stack secondary = (Stack) field(bar, "secondaryCommands");
        Object shown = null;
        String text = null;
        for (int i = 0; i < 10; i++) {
            int softKey;
            synchronized (lock()) {
                // The first round records the window and its text; from then on a change in either
                // means an earlier press took effect, late.
                if (i == 0) {
                    shown = topWindow();
                    text = dialog();
                } else if (topWindow() != shown || !String.valueOf(text).equals(String.valueOf(dialog()))) {
                    return;
                }
                if (primary.peek() != null && ((TextStyle) primary.peek()).label.equals(label)) {
                    softKey = LEFT_SOFT_KEY;
                } else if (secondary.peek() != null && ((TextStyle) secondary.peek()).label.equals(label)) {
                    softKey = RIGHT_SOFT_KEY;
                } else {
                    throw new AssertionError("no soft key " + label + "; the screen: " + describe());
                }
            }
            press(softKey);
            // Each press gets 1 s to take effect, for at most 10 presses.
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                synchronized (lock()) {
                    if (topWindow() != shown || !String.valueOf(text).equals(String.valueOf(dialog()))) {
                        return;
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        fail("the dialog stays; the screen: " + describe());
    }

    /**
     * Types into the field that has the focus as the phone lets the user: the select key opens the phone's text box,
     * the text goes in, and its OK command takes it back.
     */
    public void type(String text) throws Exception {
        press(FIRE);
        typeInTextBox(text);
    }

    /** Enters the text into the phone's text box on screen and confirms it with its first OK-type command. */
    public void typeInTextBox(String text) throws Exception {
        final Display display = Display.getDisplay(midlet);
        TextBox box = (TextBox) poll("the phone's text box", new Callable<Object>() {
            public Object call() {
                return display.getCurrent() instanceof TextBox ? display.getCurrent() : null;
            }
        }, false);
        long shown = System.currentTimeMillis();
        box.setString(text);
        // getCommands is not public, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command ok = null;
        // Each OK-type command overwrites the one before, so the last one listed is used; with
        // none, ok stays null.
        for (Object command : (Vector) commands.invoke(box)) {
            if (((Command) command).getCommandType() == Command.OK) {
                ok = (Command) command;
            }
        }
        // the text box takes no command in its first second
        Thread.sleep(Math.max(0, shown + 1100 - System.currentTimeMillis()));
        // Sent no sooner than 1.1 s after the box was seen: seen at 0 ms and reaching the sleep at
        // 300 ms, it sleeps 800 ms.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(ok, box);
        final TextBox typed = box;
        poll("the text box to close", new Callable<Object>() {
            public Object call() {
                return display.getCurrent() != typed;
            }
        }, false);
    }

    /** Signs in through the sign-in screen and waits for the account's Inbox. */
    public void signIn(String user, String password) throws Exception {
        waitForScreen(LoginPanel.class, null);
        type(user);
        type(password);
        choose(LoginCommands.SIGN_IN);
        // the tip for addresses outside Gmail
        waitForDialog("PIN-locking");
        answer(MailController.getOkLabel());
        waitFor("the Inbox of " + user, new Callable<Object>() {
            public Object call() {
                // title() is null for a screen with no titled frame.
                return top() instanceof ListPane && !rows().isEmpty() && title() != null
                        && title().startsWith(MailController.getInboxLabel());
            }
        });
    }

    /** The current state for failure messages. */
    public String describe() {
        Result top = top();
        // top may be null; title() is read only when it is not.
        return (top == null ? "nothing" : top.getClass().getSimpleName()) + " \"" + (top == null ? "" : title())
                + "\" " + texts() + (top instanceof ListPane ? " rows " + subjects() : "")
                + (dialog() != null ? " dialog \"" + dialog() + "\"" : "");
    }

    static List<String> labels(List<TextStyle> commands) {
        List<String> labels = new ArrayList<String>();
        for (TextStyle command : commands) {
            labels.add(command.label);
        }
        return labels;
    }

    /** The menu as a screen writes it. */
    static final class MenuItems implements MenuBuilder {
        final List<TextStyle> commands = new ArrayList<TextStyle>();
        final List<TextStyle> checked = new ArrayList<TextStyle>();

        public void beginDraw() {
        }

        public void drawEvent(TextStyle command) {
            commands.add(command);
        }

        public void endDraw() {
        }

        public void beginMenu() {
        }

        public void addSeparator() {
        }

        public void beginSubmenu(String label) {
        }

        public void endSubmenu() {
        }

        public void setMenuValue(TextStyle style, Integer value) {
        }

        public void removeMenuItem(String label) {
        }

        public void setChecked(TextStyle style, Boolean value) {
            if (Boolean.TRUE.equals(value)) {
                checked.add(style);
            }
        }

        public void setListener(Listener listener) {
        }
    }

    // ---- reflection on the program's private state

    static Object field(Object owner, String name) {
        // The class and then its superclasses are searched; the first declaration found wins, so a
        // subclass field hides one of the same name further up.
        for (Class type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                return read(type.getDeclaredField(name), owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + owner.getClass());
    }

    static Object staticField(Class type, String name) {
        try {
            // A static field is read with a null owner.
            return read(type.getDeclaredField(name), null);
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    private static Object read(Field field, Object owner) {
        try {
            // Made accessible on every read, so private fields can be read.
            field.setAccessible(true);
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
